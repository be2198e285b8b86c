package com.velnodex.android.hls.analytic;

/**
 * What the player asks a session before it acts, answered at the current playhead.
 */
public interface PlaybackPolicy
{
    boolean canStart();

    boolean canStop();

    boolean canPause();

    boolean canRewind();

    int canSkip();

    boolean canSeek();

    long willSeekTo(long timeMillis);

    boolean canMute();

    boolean canChangeFullScreenMode(boolean turnOnFullScreenMode);

    boolean canExpandCreative();

    boolean canCollapseCreative();

    boolean canClickThrough(String creativeId);
}
