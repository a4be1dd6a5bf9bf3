/*
 * Stand-in for the video player library's full-screen listener: called when the player's
 * full-screen button is pressed.
 */
package com.heyu.ijkplayer.libexoplayer.exoplayer.listener;

public interface OnFullScreenListener {
    void onFullScreen();
}
