package com.example.zzb.txweblibrary.model;

/**
 * The "data" of the release notice: its key, release code, title and the url it opens.
 */
public class WebChildEntity {
    private String key;
    private long code_release;
    private String title;
    private String url;

    public String getKey() {
        return key;
    }

    public long getCode_release() {
        return code_release;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
