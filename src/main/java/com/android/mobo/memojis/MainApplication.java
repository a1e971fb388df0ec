/*
 * Keeps static slots that earlier screens fill and later screens read: the home config, the
 * network pack config and the local pack list. onCreate stores the instance in application, which
 * other classes use as their Context. Each getter returns null until its setter has run, so
 * readers depend on the screens that load the data calling the setter first.
 */
package com.android.mobo.memojis;

import android.app.Application;
import android.text.TextUtils;

import com.android.mobo.network.HomeConfig;
import com.android.mobo.network.NetStickerPack;
import com.android.mobo.sticker.StickerPack;

import java.util.ArrayList;

/**
 * Holds what the splash and the home screen load, for the screens after them.
 */
public class MainApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static MainApplication application;

    private static HomeConfig sHomeConfig;
    private static NetStickerPack sNetStickerPack;
    private static ArrayList<StickerPack> sStickerPacks;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static HomeConfig getHomeConfig() {
        return sHomeConfig;
    }

    public static void setHomeConfig(HomeConfig homeConfig) {
        sHomeConfig = homeConfig;
    }

    public static NetStickerPack getNetStickerPack() {
        return sNetStickerPack;
    }

    public static void setNetStickerPack(NetStickerPack netStickerPack) {
        sNetStickerPack = netStickerPack;
    }

    public static void setStickerPack(ArrayList<StickerPack> stickerPacks) {
        sStickerPacks = stickerPacks;
    }

    /**
     * The local pack of that name, or null when none is loaded under it.
     */
    public static StickerPack getSingleStickerPack(String name) {
        // Scans the list linearly and returns the first match, so with duplicate names the earlier
        // pack wins; TextUtils.equals lets a null name match a pack whose name is null.
        if (sStickerPacks != null) {
            for (StickerPack pack : sStickerPacks) {
                if (TextUtils.equals(pack.name, name)) {
                    return pack;
                }
            }
        }
        return null;
    }
}
