/*
 * Takes over the video controller that the list put in a static field, moves its player view into
 * a landscape container, and keeps playing there. When the screen finishes it sends a local
 * broadcast so the list can update its video state.
 */
package com.nordenex.quwensdk.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnFullScreenListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.ExoVideoController;
import com.nordenex.quwensdk.R;

/**
 * Plays the list's video controller full screen; on leaving it tells the list, which takes the
 * player view back.
 */
public class FullScreenVideoActivityNew extends Activity {

    /**
     * Static hand-off: the caller must call setVideoController before starting this activity. The
     * field is not cleared here.
     */
    private static ExoVideoController videoController;

    public static void setVideoController(ExoVideoController controller) {
        videoController = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Without a controller there is nothing to show, so the activity closes at once.
        if (videoController == null) {
            finish();
            return;
        }
        View playerView = videoController.getPlayerView();
        // A view can have only one parent, so the player view is detached from the list row before
        // it is added here.
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        ((ViewGroup) findViewById(R.id.frl_full_screen_video)).addView(playerView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoController.setActivity(this);
        // The controller's full-screen toggle now means leave full screen, so it finishes this
        // activity.
        videoController.setOnFullScreenListener(new OnFullScreenListener() {
            @Override
            public void onFullScreen() {
                finish();
            }
        });
        String url = getIntent().getStringExtra("VIDEO_PLAY_URL");
        // Starts the intent's URL only when the controller has no video loaded yet. A video
        // already playing goes on unchanged.
        if (videoController.getVideoUrl() == null && !TextUtils.isEmpty(url)) {
            videoController.play(url);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The broadcast goes out only when the activity is really leaving, not on every pause such
        // as the screen turning off.
        if (isFinishing()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_UPDATE_VIDEO_STATE"));
        }
    }
}
