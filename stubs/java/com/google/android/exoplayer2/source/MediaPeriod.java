package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2's MediaPeriod (a period of a media source). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface MediaPeriod {

    TrackGroupArray getTrackGroups();
}
