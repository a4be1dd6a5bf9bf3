/*
 * Shows one feed item's title and, when a video controller was handed over, moves its player into
 * the detail layout and resumes from the saved position. The hand-off uses a static field that the
 * caller sets before the fragment is created.
 */
package com.nordenex.quwensdk.ui.frg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.ExoVideoController;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.bean.response.DynamicItem;

/**
 * An item's detail. The list hands over its video controller; while it still holds the video,
 * the detail shows its player and goes on from the list's position.
 */
public class DynamicDetailFragment extends Fragment {

    /**
     * Holds the controller only between setPlayingVideo and the next onCreate, which takes it.
     */
    private static ExoVideoController playingVideo;

    private DynamicItem dynamicItem;
    private ExoVideoController videoController;
    private boolean playing;
    private int curPosition;

    public static void setPlayingVideo(ExoVideoController controller) {
        playingVideo = controller;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            dynamicItem = args.getParcelable("DYNAMIC_INFO");
            playing = args.getBoolean("EXTRA_IS_PLAYING");
            curPosition = args.getInt("EXTRA_CUR_POSITION");
        }
        // Takes the controller and clears the static slot, so a later detail fragment does not
        // pick up the same player.
        videoController = playingVideo;
        playingVideo = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic_detail, container, false);
        if (dynamicItem != null) {
            ((TextView) view.findViewById(R.id.txv_dynamic_detail_title)).setText(dynamicItem.getTitle());
        }
        // A controller with no loaded URL has nothing to resume, so the player is left out.
        if (videoController != null && videoController.getVideoUrl() != null) {
            View playerView = videoController.getPlayerView();
            if (playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            ((FrameLayout) view.findViewById(R.id.frl_dynamic_detail_video)).addView(playerView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            videoController.setActivity(getActivity());
            // Seeks first so that, when playback was running in the list, play resumes from the
            // list's position instead of the start. When it was paused, the player only waits at
            // that position.
            videoController.seekTo(curPosition);
            if (playing) {
                videoController.play(videoController.getVideoUrl());
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoController != null) {
            // Pauses the video when the screen leaves the foreground. The controller stays with
            // this fragment.
            videoController.pause();
        }
    }
}
