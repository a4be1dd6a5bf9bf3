/*
 * Reports a video play by sending the media id and the player's video url to the play-statistics
 * path through EventTracker. Nothing is sent when the activity or the player is null. If building
 * the JSON fails, the error is printed and the event still goes out.
 */
package com.nordenex.quwensdk.utils;

import android.app.Activity;

import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.ExoVideoController;
import com.nordenex.quwensdk.EventTracker;
import com.nordenex.quwensdk.api.ApiConfig.ApiPaths;

import org.json.JSONObject;

/**
 * 视频播放统计，发到内容接口
 */
public class VideoStatistics {

    public static void reportPlay(Activity activity, String mediaId, ExoVideoController player) {
        if (activity == null || player == null) return;
        JSONObject data = new JSONObject();
        try {
            data.put("media_id", mediaId);
            data.put("url", player.getVideoUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTracker.send(ApiPaths.VIDEO_PLAY_URL, data);
    }
}
