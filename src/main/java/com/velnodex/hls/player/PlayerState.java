package com.velnodex.hls.player;

/**
 * One report from the player: the state it is in, its playhead position in milliseconds, and
 * whether the change came from the user touching the controls.
 */
public class PlayerState
{
    private final PlaybackState mPlaybackState;
    private final Integer mPlaybackPosition;
    private final boolean mTouched;

    public PlayerState(PlaybackState playbackState, Integer playbackPosition, boolean touched)
    {
        mPlaybackState = playbackState;
        mPlaybackPosition = playbackPosition;
        mTouched = touched;
    }

    public PlaybackState getPlaybackState()
    {
        return mPlaybackState;
    }

    public Integer getPlaybackPosition()
    {
        return mPlaybackPosition;
    }

    public boolean isTouched()
    {
        return mTouched;
    }
}
