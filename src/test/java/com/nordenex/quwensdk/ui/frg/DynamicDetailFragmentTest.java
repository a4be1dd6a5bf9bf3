/*
 * Hands a video playing in a list row over to DynamicDetailFragment through its static
 * setPlayingVideo, then opens the detail in ContentActivity with the arguments the feed passes.
 * The first test checks the title, that the same player view moved into the detail frame, that
 * playback continues at the given position and that pausing the activity pauses it. The second
 * shows that a released controller is not taken over.
 */
package com.nordenex.quwensdk.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.heyu.ijkplayer.libexoplayer.exoplayer.widget.ExoVideoController;
import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.model.bean.response.DynamicItem;
import com.nordenex.quwensdk.ui.act.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailFragmentTest {

    /** A list screen playing a video in one of its rows, as the feed does. */
    private ExoVideoController playInList() {
        FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout row = new FrameLayout(list);
        list.setContentView(row);
        View videoView = View.inflate(list, R.layout.simple_player_view_player, null);
        row.addView(videoView);
        // The controller wraps the player view inflated into the list's row, which the detail is
        // expected to move.
        ExoVideoController controller = new ExoVideoController(list, videoView);
        controller.play("http://video.example/cat.mp4");
        return controller;
    }

    /** Opens the detail in ContentActivity with the arguments the feed gives it. */
    private ActivityController<ContentActivity> openDetail(ExoVideoController controller, boolean playing, int position) {
        // The static hand-over must be set before the activity is built, as the fragment reads it
        // during setup.
        DynamicDetailFragment.setPlayingVideo(controller);
        Bundle args = new Bundle();
        args.putString("DYNAMIC_ID", "5");
        // The item is parsed from JSON with Gson and passed as a Parcelable, giving the detail
        // title its text.
        args.putParcelable("DYNAMIC_INFO", new Gson().fromJson("{\"id\":\"5\",\"title\":\"猫\"}", DynamicItem.class));
        args.putBoolean("EXTRA_IS_PLAYING", playing);
        // 12000 is the position getCurrentPosition is expected to report once the detail takes
        // over.
        args.putInt("EXTRA_CUR_POSITION", position);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        intent.putExtra("FRG_NAME", DynamicDetailFragment.class.getName());
        intent.putExtra("FRG_BUNDLE", args);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup();
    }

    @Test
    public void showsTheItemAndKeepsPlayingTheHandedOverVideo() {
        ExoVideoController controller = playInList();
        ActivityController<ContentActivity> detail = openDetail(controller, true, 12000);
        ContentActivity activity = detail.get();

        assertEquals("猫", ((TextView) activity.findViewById(R.id.txv_dynamic_detail_title)).getText().toString());
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frl_dynamic_detail_video);
        // Compares identity: the list's player view itself now sits first in the detail frame, not
        // a new one.
        assertTrue(frame.getChildAt(0) == controller.getPlayerView());
        assertTrue(controller.isPlaying());
        assertEquals(12000, controller.getCurrentPosition());

        // Pausing the detail activity pauses the video it took over.
        detail.pause();
        assertFalse(controller.isPlaying());
    }

    @Test
    public void aReleasedVideoIsNotTakenOver() {
        ExoVideoController controller = playInList();
        // Released before the detail opens, so the detail frame stays empty.
        controller.release();
        ContentActivity activity = openDetail(controller, true, 12000).get();

        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.frl_dynamic_detail_video)).getChildCount());
    }
}
