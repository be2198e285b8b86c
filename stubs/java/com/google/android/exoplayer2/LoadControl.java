package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's LoadControl (buffering policy). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface LoadControl {

    void onPrepared();

    void onTracksSelected(Renderer[] renderers, com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
                          com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections);

    void onStopped();

    void onReleased();

    com.google.android.exoplayer2.upstream.Allocator getAllocator();

    long getBackBufferDurationUs();

    boolean retainBackBufferFromKeyframe();

    boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed);

    boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering);
}
