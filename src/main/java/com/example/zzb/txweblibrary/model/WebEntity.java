/*
 * Gson response model extending BaseEntity whose "data" field is read into a WebChildEntity.
 */
package com.example.zzb.txweblibrary.model;

import com.google.gson.annotations.SerializedName;

public class WebEntity extends BaseEntity {
    @SerializedName("data")
    private WebChildEntity data;

    public WebChildEntity getData() {
        return data;
    }

    public void setData(WebChildEntity data) {
        this.data = data;
    }
}
