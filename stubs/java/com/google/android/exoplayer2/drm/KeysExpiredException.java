package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's KeysExpiredException (expired keys). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class KeysExpiredException extends Exception {

}
