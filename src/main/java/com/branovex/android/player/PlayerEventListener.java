/*
 * Callback interface through which the player reports video size, range, errors, playback, live
 * and buffered positions, and state changes.
 */
package com.branovex.android.player;

import com.branovex.android.player.error.PlayerException;

/**
 * Listener for player events.
 */
public interface PlayerEventListener {

    void onVideoSizeChanged(int width, int height, float pixelRatio);

    void onRangeChanged(long start, long end);

    void onError2(PlayerException e);

    void onPositionChanged(long pos);

    void onStateChanged(PlayerController.State state);

    void onLivePosition(long pos);

    void onBufferedPosition(long pos);
}
