package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer 2's SubtitleDecoderFactory (makes subtitle decoders). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface SubtitleDecoderFactory {

    boolean supportsFormat(com.google.android.exoplayer2.Format format);

    SubtitleDecoder createDecoder(com.google.android.exoplayer2.Format format);
}
