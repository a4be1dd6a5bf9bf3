package com.nordenex.quwensdk.model.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a category's feed; has_more is 0 on the last page.
 */
public class BoutiqueResponse {
    private List<DynamicItem> list;
    @SerializedName("has_more")
    private int hasMore;

    public List<DynamicItem> getList() {
        return list;
    }

    public int getHasMore() {
        return hasMore;
    }
}
