/*
 * Stand-in for the video player library's controller (ijkplayer/ExoPlayer wrapper, not served by
 * any registry). It renders no video: it keeps the player's state as the callers read it (url,
 * play state, the position set or sought, cover, title, listeners) and shows it in the
 * player view it is given, with play, full-screen, share and back buttons.
 */
package com.heyu.ijkplayer.libexoplayer.exoplayer.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heyu.ijkplayer.libexoplayer.exoplayer.event.VideoEvent;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnFullScreenListener;
import com.heyu.ijkplayer.libexoplayer.exoplayer.listener.OnShareClickListener;

public class ExoVideoController {
    /** stopped or released */
    public static final int STATE_IDLE = 333;
    public static final int STATE_PLAYING = 334;
    public static final int STATE_PAUSED = 335;
    /** asked to play while its view is off screen; plays once the view is attached */
    public static final int STATE_PREPARING = 336;

    private Activity activity;
    private final View playerView;
    private final TextView titleView;
    private final TextView stateView;
    private final Button playButton;
    private final Button backButton;
    private final Button fullScreenButton;
    private final Button shareButton;

    private String url;
    private String cover;
    private int playState = STATE_IDLE;
    private int startPosition;
    private int position;
    private OnFullScreenListener fullScreenListener;
    private OnShareClickListener shareClickListener;
    private VideoEvent.OnVideoEventListener videoEventListener;

    public ExoVideoController(Activity activity, View playerView) {
        this.activity = activity;
        this.playerView = playerView;
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        stateView = new TextView(activity);
        titleView.setTextColor(0xFFFFFFFF);
        stateView.setTextColor(0xFFFFFFFF);
        LinearLayout buttons = new LinearLayout(activity);
        playButton = addButton(buttons, "播放");
        fullScreenButton = addButton(buttons, "全屏");
        shareButton = addButton(buttons, "分享");
        backButton = addButton(buttons, "返回");
        panel.addView(titleView);
        panel.addView(stateView);
        panel.addView(buttons);
        ((ViewGroup) playerView).addView(panel);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) pause();
                else if (url != null) play(url);
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenListener != null) fullScreenListener.onFullScreen();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClickListener != null) shareClickListener.onShareClick();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ExoVideoController.this.activity != null) ExoVideoController.this.activity.onBackPressed();
            }
        });
        playerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (playState == STATE_PREPARING) setPlayState(STATE_PLAYING);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        showState();
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(row.getContext());
        button.setText(text);
        row.addView(button);
        return button;
    }

    public void play(String url) {
        this.url = url;
        setPlayState(playerView.isAttachedToWindow() ? STATE_PLAYING : STATE_PREPARING);
    }

    public void pause() {
        if (playState == STATE_PLAYING || playState == STATE_PREPARING) setPlayState(STATE_PAUSED);
    }

    public void stop() {
        setPlayState(STATE_IDLE);
        position = startPosition;
    }

    public void release() {
        stop();
        url = null;
    }

    public void seekTo(int position) {
        this.position = position;
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public int getPlayState() {
        return playState;
    }

    public int getCurrentPosition() {
        return position;
    }

    public String getVideoUrl() {
        return url;
    }

    /** The view the controller was made with; a screen taking the video over shows it. */
    public View getPlayerView() {
        return playerView;
    }

    /** This stand-in is its own player. */
    public ExoVideoController getPlayer() {
        return this;
    }

    private void setPlayState(int state) {
        if (state == playState) return;
        playState = state;
        showState();
        if (videoEventListener != null) videoEventListener.onEvent(new VideoEvent());
    }

    private void showState() {
        stateView.setText(playState == STATE_PLAYING ? "播放中" : playState == STATE_PAUSED ? "已暂停"
                : playState == STATE_PREPARING ? "准备中" : "");
        playButton.setText(isPlaying() ? "暂停" : "播放");
    }

    public ExoVideoController setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ExoVideoController setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public ExoVideoController setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public ExoVideoController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ExoVideoController setShowTitle(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ExoVideoController setShowBack(boolean show) {
        backButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ExoVideoController setShowFullScreen(boolean show) {
        fullScreenButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ExoVideoController setShowShare(boolean show) {
        shareButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ExoVideoController setShowProgress(boolean show) {
        stateView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    // Nothing is rendered, so orientation, looping, time display, auto hide, gestures and stream
    // retries have nothing to act on.
    public ExoVideoController setFullScreenOrientation(int orientation) {
        return this;
    }

    public ExoVideoController setLooping(boolean looping) {
        return this;
    }

    public ExoVideoController setShowTime(boolean show) {
        return this;
    }

    public ExoVideoController setAutoHide(boolean autoHide) {
        return this;
    }

    public ExoVideoController setGestureEnabled(boolean enabled) {
        return this;
    }

    public ExoVideoController setRetryCount(int count) {
        return this;
    }

    public ExoVideoController setOnFullScreenListener(OnFullScreenListener listener) {
        this.fullScreenListener = listener;
        return this;
    }

    public ExoVideoController setOnShareClickListener(OnShareClickListener listener) {
        this.shareClickListener = listener;
        return this;
    }

    public ExoVideoController setOnVideoEventListener(VideoEvent.OnVideoEventListener listener) {
        this.videoEventListener = listener;
        return this;
    }
}
