package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer 2's SubtitleDecoder (a subtitle decoder). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface SubtitleDecoder {

    String getName();

    void release();
}
