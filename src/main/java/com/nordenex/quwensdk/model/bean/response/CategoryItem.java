package com.nordenex.quwensdk.model.bean.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A sub-category of a feed category, requested as sub_class.
 */
public class CategoryItem implements Serializable {
    @SerializedName("sub_class")
    private String subClass;

    public String getSubClass() {
        return subClass;
    }
}
