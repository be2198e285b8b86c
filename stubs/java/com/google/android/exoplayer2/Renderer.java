package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's Renderer (a track renderer). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface Renderer {

    int STATE_DISABLED = 0;
    int STATE_ENABLED = 1;
    int STATE_STARTED = 2;

    int getTrackType();

    RendererCapabilities getCapabilities();

    int getState();

    com.google.android.exoplayer2.source.SampleStream getStream();

    boolean isReady();

    boolean isEnded();
}
