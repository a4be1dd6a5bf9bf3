package com.nordenex.quwensdk.model.bean.response;

import java.io.Serializable;

/**
 * An outside link carried by a feed item.
 */
public class WebLinkInfo implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
