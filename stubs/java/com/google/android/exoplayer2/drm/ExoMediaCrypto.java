package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's ExoMediaCrypto (a media crypto). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface ExoMediaCrypto {

}
