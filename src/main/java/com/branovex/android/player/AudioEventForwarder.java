/*
 * Implements ExoPlayer's audio renderer callbacks with empty bodies, so it can be given to an
 * audio renderer without reacting to any audio event. The player listeners it receives are stored
 * but never called.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;

/**
 * Audio renderer event listener for the given player listeners. All callbacks are no-ops.
 */
public final class AudioEventForwarder implements AudioRendererEventListener {
    /**
     * Kept for the lifetime of the forwarder, but none of the callbacks read it.
     */
    private final PlayerListeners target;

    public AudioEventForwarder(PlayerListeners target) {
        this.target = target;
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

}
