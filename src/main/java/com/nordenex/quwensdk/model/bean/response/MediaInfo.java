package com.nordenex.quwensdk.model.bean.response;

import java.io.Serializable;

/**
 * One media file of a feed item: its id and the address it plays from.
 */
public class MediaInfo implements Serializable {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
