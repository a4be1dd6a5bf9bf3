package com.nordenex.quwensdk.model.live;

import com.google.gson.annotations.SerializedName;
import com.nordenex.quwensdk.model.bean.response.MediaInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A live room: its id (the room_id of the live app's schema) and its streams. A feed item of
 * type 8 carries one as its live part.
 */
public class LiveInfo implements Serializable {
    private String id;
    @SerializedName("media_list")
    private List<MediaInfo> mediaList;

    public String getId() {
        return id;
    }

    public List<MediaInfo> getMediaList() {
        return mediaList;
    }
}
