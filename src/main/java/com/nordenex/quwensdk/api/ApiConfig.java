/*
 * Full urls of the content API, each one a single host plus a fixed path; changing CONTENT_HOST
 * moves every endpoint at once.
 */
package com.nordenex.quwensdk.api;

/**
 * 内容接口地址
 */
public class ApiConfig {

    /**
     * No trailing slash, since each path below begins with one.
     */
    public static final String CONTENT_HOST = "http://content.example";

    public static class ApiPaths {
        // 分类精选列表
        public static final String BOUTIQUE_URL = CONTENT_HOST + "/api/boutique";
        // 点赞
        public static final String THUMB_UP_URL = CONTENT_HOST + "/api/thumb_up";
        // 投票
        public static final String VOTE_URL = CONTENT_HOST + "/api/vote";
        // 事件统计
        public static final String EVENT_URL = CONTENT_HOST + "/api/event";
        // 视频播放统计
        public static final String VIDEO_PLAY_URL = CONTENT_HOST + "/api/video_play";
        // 浏览器首页的网页标签
        public static final String WEB_TAB_URL = CONTENT_HOST + "/api/web_tabs";
    }
}
