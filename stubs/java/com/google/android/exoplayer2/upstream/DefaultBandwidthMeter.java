package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's DefaultBandwidthMeter (the default bandwidth meter). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    /** Builds a meter. */
    public static final class Builder {
        private final android.content.Context context;
        private int slidingWindowMaxWeight = 2000;
        private long initialBitrateEstimate = 1_000_000;

        public Builder(android.content.Context context) {
            this.context = context;
        }

        public Builder setSlidingWindowMaxWeight(int slidingWindowMaxWeight) {
            this.slidingWindowMaxWeight = slidingWindowMaxWeight;
            return this;
        }

        public Builder setInitialBitrateEstimate(long initialBitrateEstimate) {
            this.initialBitrateEstimate = initialBitrateEstimate;
            return this;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(slidingWindowMaxWeight, initialBitrateEstimate);
        }
    }

    private final com.google.android.exoplayer2.util.EventDispatcher<EventListener> eventDispatcher =
            new com.google.android.exoplayer2.util.EventDispatcher<>();
    private final int slidingWindowMaxWeight;
    private long bitrateEstimate;
    private long sampleStartMs;
    private long sampleBytes;
    private int streamCount;
    private long totalWeight;
    private double weightedBitrate;

    private DefaultBandwidthMeter(int slidingWindowMaxWeight, long initialBitrateEstimate) {
        this.slidingWindowMaxWeight = slidingWindowMaxWeight;
        this.bitrateEstimate = initialBitrateEstimate;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void addEventListener(android.os.Handler eventHandler, EventListener eventListener) {
        eventDispatcher.addListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (isNetwork && streamCount++ == 0) {
            sampleStartMs = android.os.SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork,
                                                int bytesTransferred) {
        if (isNetwork) {
            sampleBytes += bytesTransferred;
        }
    }

    /**
     * Ends a sample when the last network stream ends: the estimate is a running average of the
     * sample bitrates weighted by sqrt(bytes), its weight capped at slidingWindowMaxWeight.
     */
    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // ExoPlayer's meter fails a state check when no network transfer is open; this stub just
        // returns.
        if (!isNetwork || streamCount == 0) {
            return;
        }
        final long nowMs = android.os.SystemClock.elapsedRealtime();
        final int elapsedMs = (int) (nowMs - sampleStartMs);
        final long bytes = sampleBytes;
        if (elapsedMs > 0) {
            // ExoPlayer's meter takes a weighted median of recent samples and changes its estimate
            // only after enough total time or bytes; this stub keeps a weighted mean and updates
            // it after every sample.
            long sampleBitrate = bytes * 8000 / elapsedMs;
            long weight = (long) Math.sqrt(bytes);
            if (totalWeight + weight > slidingWindowMaxWeight && totalWeight > 0) {
                double keep = Math.max(0, slidingWindowMaxWeight - weight) / (double) totalWeight;
                weightedBitrate *= keep;
                totalWeight = (long) (totalWeight * keep);
            }
            weightedBitrate += (double) sampleBitrate * weight;
            totalWeight += weight;
            if (totalWeight > 0) {
                bitrateEstimate = (long) (weightedBitrate / totalWeight);
            }
            final long bitrate = bitrateEstimate;
            eventDispatcher.dispatch(new com.google.android.exoplayer2.util.EventDispatcher.Event<EventListener>() {
                @Override
                public void sendTo(EventListener listener) {
                    listener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
        if (--streamCount > 0) {
            sampleStartMs = nowMs;
        }
        sampleBytes = 0;
    }
}
