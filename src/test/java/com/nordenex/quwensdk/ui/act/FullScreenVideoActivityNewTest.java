package com.nordenex.quwensdk.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;

import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.ExoVideoController;
import com.nordenex.quwensdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoActivityNewTest {

    @Test
    public void playsTheHandedOverVideoAndTellsTheListOnLeaving() {
        FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout row = new FrameLayout(list);
        list.setContentView(row);
        View videoView = View.inflate(list, R.layout.simple_player_view_player, null);
        row.addView(videoView);
        ExoVideoController controller = new ExoVideoController(list, videoView);
        controller.play("http://video.example/cat.mp4");
        final AtomicInteger updates = new AtomicInteger();
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter("ACTION_UPDATE_VIDEO_STATE"));

        FullScreenVideoActivityNew.setVideoController(controller);
        Intent intent = new Intent(list, FullScreenVideoActivityNew.class);
        intent.putExtra("VIDEO_PLAY_URL", controller.getVideoUrl());
        ActivityController<FullScreenVideoActivityNew> screen = Robolectric.buildActivity(FullScreenVideoActivityNew.class, intent).setup();
        FullScreenVideoActivityNew full = screen.get();

        assertTrue(videoView.getParent() == full.findViewById(R.id.frl_full_screen_video));
        assertTrue(controller.isPlaying());
        assertEquals(0, updates.get());

        full.onBackPressed();
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.get());
        assertTrue(controller.isPlaying());
    }
}
