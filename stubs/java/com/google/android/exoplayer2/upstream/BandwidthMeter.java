package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's BandwidthMeter (bandwidth estimate). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface BandwidthMeter {

    /** Receives bandwidth samples. */
    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    long getBitrateEstimate();

    TransferListener getTransferListener();

    void addEventListener(android.os.Handler eventHandler, EventListener eventListener);

    void removeEventListener(EventListener eventListener);
}
