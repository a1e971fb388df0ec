package com.android.mobo.network;

import android.text.TextUtils;

import java.util.List;

/**
 * The pack config: from the server, or from assets/v_emoji.json when the server can't be reached.
 */
public class NetStickerPack {
    public List<StickerPackData> data;

    /**
     * The pack whose cate_name is name, or null.
     */
    public StickerPackData getStickerUrls(String name) {
        for (StickerPackData pack : data) {
            if (TextUtils.equals(pack.cate_name, name)) {
                return pack;
            }
        }
        return null;
    }

    public static class StickerPackData {
        public String cate_name;
        public List<StickerUrl> items;

        public static class StickerUrl {
            public String thumbnail;
        }
    }
}
