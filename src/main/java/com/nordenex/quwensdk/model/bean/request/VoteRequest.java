package com.nordenex.quwensdk.model.bean.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a poll vote: the item and the chosen option ids, joined with commas.
 */
public class VoteRequest {
    @SerializedName("dynamic_id")
    private String dynamicId;
    @SerializedName("option_ids")
    private String optionIds;

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setOptionIds(String optionIds) {
        this.optionIds = optionIds;
    }
}
