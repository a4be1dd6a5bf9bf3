package com.nordenex.quwensdk.model.response;

import com.nordenex.quwensdk.model.feed.ListItem;

import java.util.List;

/**
 * One page of a category's own list; has_more is 0 on the last page.
 */
public class ListResponse {
    private List<ListItem> list;
    private int has_more;

    public List<ListItem> getList() {
        return list;
    }

    public int getHas_more() {
        return has_more;
    }
}
