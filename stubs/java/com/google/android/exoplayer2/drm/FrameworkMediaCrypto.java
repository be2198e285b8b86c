package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's FrameworkMediaCrypto (the platform media crypto). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class FrameworkMediaCrypto implements ExoMediaCrypto {

    private final android.media.MediaCrypto mediaCrypto;

    public FrameworkMediaCrypto(android.media.MediaCrypto mediaCrypto) {
        this.mediaCrypto = mediaCrypto;
    }

    public android.media.MediaCrypto getWrappedMediaCrypto() {
        return mediaCrypto;
    }
}
