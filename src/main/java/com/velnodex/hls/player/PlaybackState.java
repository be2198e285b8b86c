package com.velnodex.hls.player;

/**
 * The states of the player that a session follows.
 */
public enum PlaybackState
{
    INITIALISING,
    PLAYING,
    PAUSED,
    STOPPED,
    BUFFERING_START,
    BUFFERING_END,
    /** Not a change of state: the playhead has moved. */
    PLAYHEAD_UPDATE
}
