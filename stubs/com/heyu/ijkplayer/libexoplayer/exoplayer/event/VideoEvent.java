/*
 * Stand-in for the ijkplayer/ExoPlayer wrapper library's video event (not served by any
 * registry): raised by the stand-in ExoVideoController on each change of its play state.
 */
package com.heyu.ijkplayer.libexoplayer.exoplayer.event;

public class VideoEvent {

    public interface OnVideoEventListener {
        void onEvent(VideoEvent event);
    }
}
