package com.nordenex.quwensdk.model.bean.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A sub-category of a feed category: its name, and its sub_class for requests.
 */
public class CategoryItem implements Serializable {
    private String name;
    @SerializedName("sub_class")
    private String subClass;

    public String getName() {
        return name;
    }

    public String getSubClass() {
        return subClass;
    }
}
