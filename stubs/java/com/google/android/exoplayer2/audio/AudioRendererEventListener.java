package com.google.android.exoplayer2.audio;

/**
 * Stand-in for ExoPlayer 2's AudioRendererEventListener (audio renderer events). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface AudioRendererEventListener {

    void onAudioEnabled(com.google.android.exoplayer2.decoder.DecoderCounters counters);

    void onAudioSessionId(int audioSessionId);

    void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onAudioInputFormatChanged(com.google.android.exoplayer2.Format format);

    void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

    void onAudioDisabled(com.google.android.exoplayer2.decoder.DecoderCounters counters);
}
