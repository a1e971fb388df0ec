/*
 * Names analytics events as string constants; a few are String.format patterns that take a list
 * name or a position.
 */
package com.android.mobo.ads;

public class EventConstant {
    /**
     * The %s pattern accepts any value, such as a list name.
     */
    public static final String THUMBNAIL_CLICK = "thumbnail_%s_click";//列表项点击，%s代表列表名称
    public static final String THUMBNAIL_MORE_CLICK = "thumbnail_more_click";//点击列表中的更多按钮
    public static final String EMOJI_DOWNLOAD_CLICK = "emoji_download_click";//点击下载表情按钮
    public static final String SUBSCRIBE_WEEK_CLICK = "subscribe_week_click";//点击订阅一星期的项
    public static final String SUBSCRIBE_MONTH_CLICK = "subscribe_month_click";//点击订阅一个月的项
    public static final String SUBSCRIBE_YEAR_CLICK = "subscribe_year_click";//点击订阅一年的项
    public static final String SUBSCRIBE_CONTINUE_CLICK = "subscribe_continue_click";//点击订阅页面中订阅按钮
    public static final String SUBSCRIBE_CANCEL_CLICK = "subscribe_cancel_click";//在订阅页面中点击返回
    /**
     * The %d patterns need an integer argument, so String.format(LATEST_CLICK, 3) yields
     * latest_3_click, while passing a string throws IllegalFormatConversionException.
     */
    public static final String RANKING_CLICK = "Ranking_%d_click";//点击排行版的列表项
    public static final String LATEST_CLICK = "latest_%d_click";//点击最新列表
    public static final String BANNER_CLICK = "banner_%d_click";//点击banner头部图片
    public static final String INSERT_ADS_SHOW = "insert_ads_show";//插页广告显示
}
