package com.nordenex.quwensdk.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.ExoVideoController;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.bean.response.DynamicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailFragmentTest {

    /** A list screen playing a video in one of its rows, as the feed does. */
    private ExoVideoController playInList() {
        FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout row = new FrameLayout(list);
        list.setContentView(row);
        View videoView = View.inflate(list, R.layout.simple_player_view_player, null);
        row.addView(videoView);
        ExoVideoController controller = new ExoVideoController(list, videoView);
        controller.play("http://video.example/cat.mp4");
        return controller;
    }

    private ActivityController<FragmentActivity> openDetail(ExoVideoController controller, boolean playing, int position) {
        DynamicDetailFragment.setPlayingVideo(controller);
        Bundle args = new Bundle();
        args.putParcelable("DYNAMIC_INFO", new Gson().fromJson("{\"id\":\"5\",\"title\":\"猫\"}", DynamicItem.class));
        args.putBoolean("EXTRA_IS_PLAYING", playing);
        args.putInt("EXTRA_CUR_POSITION", position);
        DynamicDetailFragment fragment = new DynamicDetailFragment();
        fragment.setArguments(args);
        ActivityController<FragmentActivity> detail = Robolectric.buildActivity(FragmentActivity.class).setup();
        detail.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return detail;
    }

    @Test
    public void showsTheItemAndKeepsPlayingTheHandedOverVideo() {
        ExoVideoController controller = playInList();
        ActivityController<FragmentActivity> detail = openDetail(controller, true, 12000);
        FragmentActivity activity = detail.get();

        assertEquals("猫", ((TextView) activity.findViewById(R.id.txv_dynamic_detail_title)).getText().toString());
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frl_dynamic_detail_video);
        assertTrue(frame.getChildAt(0) == controller.getPlayerView());
        assertTrue(controller.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(15000, controller.getCurrentPosition());

        detail.pause();
        assertFalse(controller.isPlaying());
    }

    @Test
    public void aReleasedVideoIsNotTakenOver() {
        ExoVideoController controller = playInList();
        controller.release();
        FragmentActivity activity = openDetail(controller, true, 12000).get();

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.frl_dynamic_detail_video)).getChildCount());
        assertFalse(controller.isPlaying());
        assertNull(controller.getVideoUrl());
    }
}
