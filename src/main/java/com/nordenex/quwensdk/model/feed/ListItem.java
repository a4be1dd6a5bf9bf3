package com.nordenex.quwensdk.model.feed;

/**
 * An entry of a category's own list: its id and title.
 */
public class ListItem {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
