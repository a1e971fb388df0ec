/*
 * Holds ad configuration as constants: the app and ad unit ids, a JSON strategy that maps ad id
 * 1001 to an ordered list of three ad network names, and per-network ids for that placement.
 */
package com.android.mobo.ads;

public class AdsConstant {
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";//广告Admob AppId
    public static final String ADMOB_reward_video = "YOUR_ADMOB_REWARD_VIDEO_UNIT_ID";//奖励视频广告代码位

    public static final String strategy = "{\"1001\":[\"facebook\",\"admob\",\"moboapps\"],\"initinfo\":{},\"adid\":{\"1001\":{}}}";

    public static final class ClosePurchase{
        public static final String ADID = "1001";//广告ID
        public static final String ADMOB = "YOUR_ADMOB_CLOSE_PURCHASE_UNIT_ID";
        public static final String FACEBOOK = "YOUR_FACEBOOK_PLACEMENT_ID";
    }
}
