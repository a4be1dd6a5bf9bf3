/*
 * Serializable holder for one news item: source site, title, article url, cover image and rowKey,
 * all public and set together through the constructor.
 */
package com.example.zzb.txweblibrary.model;

import java.io.Serializable;

public class NewsInfo implements Serializable {
    /** 数据来源网站 */
    public String source;

    /** 标题 */
    public String title;

    /** 文章地址 */
    public String url;

    /** 视频封面图 */
    public String icon;

    public String rowKey;

    public NewsInfo(String source, String title, String url, String icon, String rowKey) {
        this.source = source;
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.rowKey = rowKey;
    }
}
