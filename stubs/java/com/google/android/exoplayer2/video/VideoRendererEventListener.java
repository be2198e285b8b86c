package com.google.android.exoplayer2.video;

/**
 * Stand-in for ExoPlayer 2's VideoRendererEventListener (video renderer events). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface VideoRendererEventListener {

    void onVideoEnabled(com.google.android.exoplayer2.decoder.DecoderCounters counters);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onVideoInputFormatChanged(com.google.android.exoplayer2.Format format);

    void onDroppedFrames(int count, long elapsedMs);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame(android.view.Surface surface);

    void onVideoDisabled(com.google.android.exoplayer2.decoder.DecoderCounters counters);
}
