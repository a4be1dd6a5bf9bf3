/*
 * Fixed ids for the feed's ads, read through getters: one app id and two slot ids, which the
 * caller chooses between by category.
 */
package com.nordenex.quwensdk.config;

/**
 * 信息流广告的应用 id 与广告位 id
 */
public class AdConfig {

    private static final String APP_ID = "quwen-feed";
    // 第一个分类的广告位
    private static final String PRIMARY_POS_ID = "feed-primary";
    // 其他分类的广告位
    private static final String SECONDARY_POS_ID = "feed-secondary";

    public static String getAppId() {
        return APP_ID;
    }

    public static String getPrimaryPosId() {
        return PRIMARY_POS_ID;
    }

    public static String getSecondaryPosId() {
        return SECONDARY_POS_ID;
    }
}
