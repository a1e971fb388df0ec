package com.android.mobo.network;

import java.util.ArrayList;

/**
 * The home screen's config, read from assets/home_config.json.
 */
public class HomeConfig {
    public ArrayList<StickerPackConfig> banner;
    public ArrayList<StickerPackConfig> classification;
    public ArrayList<StickerPackConfig> latest;
    public ArrayList<StickerPackConfig> rank;
    /**
     * The image shown on the subscription screen.
     */
    public String subscribe;

    public static class StickerPackConfig {
        public String url;
        public String packName;
        public String displayName;
    }
}
