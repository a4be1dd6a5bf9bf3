package com.nordenex.quwensdk.model.feed;

/**
 * An entry of a category's own list: its title and the page it opens.
 */
public class ListItem {
    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
