/*
 * Measures the network throughput of media requests and feeds it, as samples, into the bandwidth
 * estimator of its superclass. The controller reports the request lifecycle through
 * transferObserver, which opens an entry in activeTransfers for each tracked request and drops it
 * when the request finishes. The transfer callbacks find that entry by URI, position and length,
 * add up bytes, and close a sample once enough time or bytes have built up. Each sample is pushed
 * into the estimator, then dispatched to bandwidth listeners with the updated estimate, and also
 * reported to the SampleListener with cumulative totals when one is set. All map access and
 * sampling share this instance's monitor.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.os.Handler;

import com.branovex.abr.gen.Configuration2;
import com.branovex.abr.gen.DefaultBandwidthMeter2;
import com.branovex.utils.MetricsListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link BandwidthMeter} that takes bandwidth samples from the network transfers of tracked media requests.
 */
public final class TransferBandwidthMeter extends DefaultBandwidthMeter2 implements MetricsListener, BandwidthMeter, TransferListener {

    /**
     * A builder used to create {@link TransferBandwidthMeter} instances.
     */
    public static final class Builder {

        /**
         * 3 MiB. Only this value, fraction, the default estimate and the two listeners have
         * setters; the other defaults are fixed.
         */
        int maxWeight = 3 * (1024 * 1024);

        int minWeight = 1500;

        int maxWeightResetSamples = 2000;

        float aggressiveness = 0.5f;

        float fraction = 0.4f;

        float aggressivenessScale = 1.0f;

        /**
         * In microseconds; build divides it by 1000, so 500000 becomes a 500 ms sample interval.
         */
        long initialSampleTime = 500000;

        /**
         * 256 KiB, that is 262144 bytes; build narrows it to int for the sample size.
         */
        long minSampleBytes = 256 * 1024;

        SampleListener sampleListener;

        PlayerController eventSource;

        long defaultBitrateEstimate = 1000000;

        public Builder setBandwidthFraction(float fraction) {
            this.fraction = fraction;
            return this;
        }

        public Builder setPercentileWeight(int maxWeight) {
            this.maxWeight = maxWeight;
            return this;
        }

        public Builder setDefaultBitrateEstimate(long defaultBitrateEstimate) {
            this.defaultBitrateEstimate = defaultBitrateEstimate;
            return this;
        }

        /**
         * The controller whose request events drive tracking; if it stays null, no entries are
         * created and no samples are ever taken.
         */
        public Builder setEventSource(PlayerController eventSource) {
            this.eventSource = eventSource;
            return this;
        }

        public Builder setSampleListener(SampleListener sampleListener) {
            this.sampleListener = sampleListener;
            return this;
        }

        /**
         * The settings go to the native meter under their field names. Samples close after
         * minSampleBytes bytes or initialSampleTime (µs), whichever comes first.
         */
        public TransferBandwidthMeter build() {
            // Every value is turned into a string with String.valueOf, so a float arrives as, for
            // example, "0.5".
            Configuration2 configuration = new Configuration2();
            configuration.put("maxWeight", String.valueOf(maxWeight));
            configuration.put("minWeight", String.valueOf(minWeight));
            configuration.put("maxWeightResetSamples", String.valueOf(maxWeightResetSamples));
            configuration.put("aggressiveness", String.valueOf(aggressiveness));
            configuration.put("fraction", String.valueOf(fraction));
            configuration.put("aggressivenessScale", String.valueOf(aggressivenessScale));
            configuration.put("defaultBitrateEstimate", String.valueOf(defaultBitrateEstimate));
            return new TransferBandwidthMeter(configuration, (int) minSampleBytes, (int) (initialSampleTime / 1000),
                    sampleListener, eventSource);
        }
    }

    interface SampleListener {
        /**
         * elapsedMs and bytes are cumulative since the transfer started; length is the request's
         * declared length, which can be unset.
         */
        void onSample(long elapsedMs, long bytes, long length);
    }

    /**
     * Map key for one transfer. equals and hashCode use only uri, position and length, so a key
     * built from a bare DataSpec finds the entry stored with data type and track type. The timing and byte
     * fields are mutable state of the stored instance and take no part in matching.
     */
    static final class SpecKey {

        private final Uri uri;

        private final long position;

        final long length;

        /**
         * Reset when the network transfer opens; cumulative durations are measured from it.
         */
        long startTimeMs;

        long totalBytes;

        /**
         * Bytes received since the last closed sample; set back to zero each time a sample closes.
         */
        long pendingBytes;

        private final int dataType;

        private final int trackType;

        /**
         * Start of the current sample window.
         */
        long lastSampleTimeMs;

        SpecKey(DataSpec spec) {
            this.uri = spec.uri;
            this.position = spec.position;
            this.length = spec.length;
            // Lookup-only keys leave these at -1, and the values take no part in matching.
            this.dataType = -1;
            this.trackType = -1;
        }

        SpecKey(DataSpec spec, int dataType, int trackType) {
            this.uri = spec.uri;
            this.position = spec.position;
            this.length = spec.length;
            this.dataType = dataType;
            this.trackType = trackType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            SpecKey specKey = (SpecKey) o;
            return position == specKey.position && length == specKey.length && uri.equals(specKey.uri);
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + uri.hashCode();
            result = 31 * result + (int) position;
            // The long fields are narrowed to int, which can collide, but the hash stays
            // consistent with equals because both use the same three fields.
            result = 31 * result + (int) length;
            return result;
        }
    }

    private final int sampleSizeBytes;

    private final int sampleIntervalMs;

    private final PlayerController listenerHost;

    private final EventDispatcher<EventListener> listeners;

    private final Clock clock;

    /**
     * Duration of the most recently ended transfer, in ms, from its transfer start to its end.
     */
    long transferDurationMs;

    /**
     * Maps each key to itself, so a lookup with a bare DataSpec key returns the stored instance
     * that holds the timing and byte state.
     */
    private final Map<SpecKey, SpecKey> activeTransfers = new HashMap<>();

    private final SampleListener sampleListener;

    /**
     * Initialised before the constructor body runs, so it is ready when the constructor registers
     * it with the controller.
     */
    private DataTransferListener transferObserver = new NoOpTransferListener() {
        @Override
        public void onRequestStarted(DataSpec spec, int dataType, int trackType) {
            // Only media requests with track type 0 get an entry; every other request is ignored by the
            // meter.
            if (trackType != 0 || dataType != C.DATA_TYPE_MEDIA) {
                return;
            }
            // A repeated start for the same URI, position and length replaces the stored value,
            // which restarts its counters.
            SpecKey key = new SpecKey(spec, dataType, trackType);
            key.startTimeMs = clock.elapsedRealtime();
            key.lastSampleTimeMs = key.startTimeMs;
            // Locks the outer instance, the same monitor the synchronized transfer callbacks hold.
            synchronized (TransferBandwidthMeter.this) {
                activeTransfers.put(key, key);
            }
        }

        @Override
        public void onRequestCompleted(DataSpec spec, int dataType, int trackType) {
            synchronized (TransferBandwidthMeter.this) {
                // Removal matches on URI, position and length only; for a request that was never
                // tracked it does nothing.
                activeTransfers.remove(new SpecKey(spec, dataType, trackType));
            }
        }

        @Override
        public void onRequestFailed(DataSpec spec, int dataType, int trackType) {
            synchronized (TransferBandwidthMeter.this) {
                activeTransfers.remove(new SpecKey(spec, dataType, trackType));
            }
        }

        @Override
        public void onRequestCanceled(DataSpec spec, int dataType, int trackType) {
            synchronized (TransferBandwidthMeter.this) {
                activeTransfers.remove(new SpecKey(spec, dataType, trackType));
            }
        }
    };

    TransferBandwidthMeter(Configuration2 bandwidthMeterConfiguration, int sampleSizeBytes, int sampleIntervalMs, SampleListener sampleListener, PlayerController listenerHost, byte unused) {
        this(bandwidthMeterConfiguration, sampleSizeBytes, sampleIntervalMs, sampleListener, listenerHost);
    }

    private TransferBandwidthMeter(Configuration2 bandwidthMeterConfiguration, int sampleSizeBytes, int sampleIntervalMs, SampleListener sampleListener, PlayerController listenerHost) {
        super(bandwidthMeterConfiguration);
        this.sampleListener = sampleListener;
        this.listenerHost = listenerHost;
        this.listeners = new EventDispatcher<>();
        this.sampleSizeBytes = sampleSizeBytes;
        this.sampleIntervalMs = sampleIntervalMs;
        this.clock = Clock.DEFAULT;
        if (listenerHost != null) {
            // release removes this registration and clears the entries.
            listenerHost.addDataTransferListener(transferObserver);
        }
    }

    @Override
    public void release() {
        if (listenerHost != null) {
            listenerHost.removeDataTransferListener(transferObserver);
            synchronized (this) {
                activeTransfers.clear();
            }
        }
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return getEstimateBps();
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        listeners.addListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        listeners.removeListener(eventListener);
    }

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // Non-network transfers never touch the map or produce samples.
        if (!isNetwork) {
            return;
        }
        SpecKey key = new SpecKey(dataSpec);

        key = activeTransfers.get(key);
        if (key != null) {
            // Restarts both clocks when the network transfer opens, so time between the request
            // event and the transfer opening is left out of the first sample.
            key.startTimeMs = clock.elapsedRealtime();
            key.lastSampleTimeMs = key.startTimeMs;
        }
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (!isNetwork) {
            return;
        }
        SpecKey key = new SpecKey(dataSpec);
        key = activeTransfers.get(key);
        if (key != null) {
            key.totalBytes += bytesTransferred;
            key.pendingBytes += bytesTransferred;

            long currentTime = clock.elapsedRealtime();
            long currentSampleDuration = currentTime - key.lastSampleTimeMs;
            // With the builder defaults, a sample closes after 500 ms or 262144 bytes, whichever
            // comes first; e.g. if the pending count reaches 300000 bytes 200 ms into the window,
            // the sample is 200 ms and 300000 bytes.
            if (currentSampleDuration >= sampleIntervalMs || key.pendingBytes >= sampleSizeBytes) {
                notifySample(currentSampleDuration, key.pendingBytes);
                key.pendingBytes = 0;
                key.lastSampleTimeMs = currentTime;

                if (sampleListener != null) {
                    long currentDuration = currentTime - key.startTimeMs;
                    // Reports cumulative time and bytes for the whole transfer, not only this
                    // sample.
                    sampleListener.onSample(currentDuration, key.totalBytes, key.length);
                }
            }
        }
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork) {
            return;
        }
        SpecKey key = new SpecKey(dataSpec);

        key = activeTransfers.get(key);
        if (key != null) {
            long currentTime = clock.elapsedRealtime();
            long currentSampleDuration = currentTime - key.lastSampleTimeMs;
            // Flushes leftover bytes so a short tail is not lost; the two checks avoid a sample
            // that is empty or has zero duration.
            if (currentSampleDuration > 0 && key.pendingBytes > 0) {
                notifySample(currentSampleDuration, key.pendingBytes);
            }
            // The entry stays in the map; only the request completion, failure or cancel events
            // remove it.
            transferDurationMs = currentTime - key.startTimeMs;
        }
    }

    private void notifySample(final long elapsedMs, final long bytes) {
        // The estimator receives the sample first, so the estimate dispatched next already
        // includes it; push takes bytes before elapsed time.
        push(bytes, elapsedMs);
        dispatchBandwidthSample(elapsedMs, bytes);
    }

    private void dispatchBandwidthSample(final long elapsedMs, final long bytes) {
        // Read once, so every listener gets the same estimate; elapsedMs is narrowed to int for
        // the callback.
        final long bitrate = getEstimateBps();
        listeners.dispatch(new EventDispatcher.Event<EventListener>() {
            @Override
            public void sendTo(EventListener listener) {
                listener.onBandwidthSample((int) elapsedMs, bytes, bitrate);
            }
        });
    }

    @Override
    public TransferListener getTransferListener() {
        // Returns this instance, so the transfer callbacks and the estimate share one object and
        // one monitor.
        return this;
    }
}
