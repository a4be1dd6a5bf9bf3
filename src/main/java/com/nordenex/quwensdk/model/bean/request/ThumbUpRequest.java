package com.nordenex.quwensdk.model.bean.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a thumb-up post: the item and its praise status.
 */
public class ThumbUpRequest {
    @SerializedName("dynamic_id")
    private String dynamicId;
    private int status;

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
