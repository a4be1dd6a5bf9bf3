/*
 * Stand-in for the video player library's share listener: called when the player's share
 * button is pressed.
 */
package com.heyu.ijkplayer.libexoplayer.exoplayer.listener;

public interface OnShareClickListener {
    void onShareClick();
}
