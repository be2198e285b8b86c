package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Util;

/**
 * Immutable set of adaptive-bitrate parameters. Build it with Builder and make changed copies with
 * toBuilder(). The field order in writeToParcel is the wire format that the Parcel constructor
 * reads back.
 */
public class AbrConfiguration implements Parcelable {

    /**
     * Global switch read by Builder.build() at call time. While it is false, every configuration
     * built gets method 1, whatever was set. Instances already built keep their method.
     */
    public static boolean abrEnabled = true;

    /**
     * The maximum initial bitrate for non-seamless switches, effectively limiting the quality
     */
    public final long maxInitialBitrate;

    /**
     * The minimum media duration (in microseconds) for quality increases (fixed per configuration)
     */
    public final long minDurationForQualityIncreaseUs;

    /**
     * The maximum media duration (in microseconds) for quality decreases (fixed per configuration)
     */
    public final long maxDurationForQualityDecreaseUs;

    /**
     * The minimum media duration (in microseconds) to retain after a discard when switching down the quality
     */
    public final long minDurationToRetainAfterDiscardUs;

    /**
     * The minimum remaining duration in the buffer to do a quality switch (prevents unnecessary
     * aborting near segment boundaries)
     */
    public final long safeBufferSizeUs;

    /**
     * The fraction of the playout time to represent download time after cancelling a request
     */
    public final float downloadTimeFactor;

    /**
     * The fraction of the available bandwidth which will be considered when selecting the optimal
     * representation when switching tracks. We usually need to download faster than we play in order
     * to not create holes in the buffer. Note that increasing this value will increase the probability
     * of buffer under-runs due to overestimation of the available bandwidth.
     */
    public final float bandwidthFraction;

    /**
     * Gets the manual format which has been set to be selected
     */
    final Format manualSelection;
    public final int initialTrackSelection;

    public final boolean keepInitialSelection;

    public final int method;

    /**
     * Specifies the weight of the latest download speed sample in the percentile estimator
     */
    public final int percentileWeight;

    /**
     * Specifies the maximum penalty when the bandwidth estimation is too low
     */
    public final float degradationPenalty;

    /**
     * Specifies how much the bandwidth estimate will decrease per segment after a quality decrease
     * expressed as a fraction of the maximum penalty
     */
    public final float degradationRecovery;

    /**
     * Defines how many samples after a download speed degradation are needed until the bandwidth
     * estimate is used unchanged again.
     */
    public final int minDegradationSamples;

    /**
     * Always null, so a Builder starts without a manual selection. writeParcelable and
     * readParcelable carry the null through a Parcel.
     */
    public static final Format defaultFormat;

    static {
        defaultFormat = null;
    }


    /**
     * Defaults: quality increases need 10,000,000 us (10 s) of media. Decreases and retention
     * after a discard use 25 s, and the safe buffer is 1 s. With bandwidthFraction 0.75, an
     * estimate of 4,000,000 is treated as 3,000,000 when choosing a representation.
     */
    public static final class Builder {

        // Minimum duration of media that needs to be available in order to
        // select a quality representation
        private long minDurationForQualityIncreaseUs = 10000000L;

        // Maximum duration of media that needs to be available in order to
        // select a quality representation
        private long maxDurationForQualityDecreaseUs = 25000000L;

        // The minimum duration to keep data in the buffer when a discard is necessary
        private long minDurationToRetainAfterDiscardUs = 25000000L;

        // The maximum initial bitrate to select. Makes sense especially on mobile devices in
        // order to prevent big initial representations.
        private long maxInitialBitrate = 800000L;

        // Defines how much of the download can be replaced with lower quality quality representation
        private float downloadTimeFactor = 1.25F;

        // Defines the fraction of measured bandwidth estimate to be used for quality representation
        private float bandwidthFraction = 0.75F;

        // Minimum time in buffer to account for e.g. request latency etc. If a request has
        // less than this time in the buffer, it will not be aborted.
        private long safeBufferSizeUs = 1000000L;

        /**
         * Starts as null through defaultFormat.
         */
        Format manualSelection = defaultFormat;


        private int initialTrackSelection = -1;
        private boolean keepInitialSelection = false;

        /**
         * build() also forces this value when abrEnabled is false, so with the switch off every
         * configuration carries method 1.
         */
        private int method = 1;

        private int percentileWeight = 2000;
        private float degradationRecovery = 0.025f;
        private float degradationPenalty = 0.2f;

        private int minDegradationSamples = 8;

        public Builder() {
        }

        /**
         * Copies every field. A new field must be added here as well as in the private
         * constructor, writeToParcel and the Parcel constructor, or toBuilder() quietly resets it
         * to its default.
         */
        public Builder(AbrConfiguration copyFrom) {
            this.minDurationForQualityIncreaseUs = copyFrom.minDurationForQualityIncreaseUs;
            this.maxInitialBitrate = copyFrom.maxInitialBitrate;
            this.maxDurationForQualityDecreaseUs = copyFrom.maxDurationForQualityDecreaseUs;
            this.minDurationToRetainAfterDiscardUs = copyFrom.minDurationToRetainAfterDiscardUs;
            this.safeBufferSizeUs = copyFrom.safeBufferSizeUs;
            this.downloadTimeFactor = copyFrom.downloadTimeFactor;
            this.bandwidthFraction = copyFrom.bandwidthFraction;
            this.manualSelection = copyFrom.manualSelection;
            this.initialTrackSelection = copyFrom.initialTrackSelection;
            this.keepInitialSelection = copyFrom.keepInitialSelection;
            this.method = copyFrom.method;
            this.percentileWeight = copyFrom.percentileWeight;
            this.degradationPenalty = copyFrom.degradationPenalty;
            this.degradationRecovery = copyFrom.degradationRecovery;
            this.minDegradationSamples = copyFrom.minDegradationSamples;
        }

        /**
         * Choosing an explicit initial track always clears keepInitialSelection, so that flag
         * stays false unless changed after this call.
         */
        public final Builder setInitialTrackSelection(int initialTrackSelection) {
            this.initialTrackSelection = initialTrackSelection;
            this.keepInitialSelection = false;

            return this;
        }

        public final AbrConfiguration build() {
            int checkedMethod = AbrConfiguration.abrEnabled ? method : 1;
            return new AbrConfiguration(maxInitialBitrate, minDurationForQualityIncreaseUs,
                    maxDurationForQualityDecreaseUs, minDurationToRetainAfterDiscardUs, safeBufferSizeUs, downloadTimeFactor,
                    bandwidthFraction, manualSelection, initialTrackSelection, keepInitialSelection, checkedMethod,
                    percentileWeight, degradationPenalty, degradationRecovery, minDegradationSamples);
        }
    }

    /**
     * The fifth argument, minDurationForAbortRequestUs, is stored as safeBufferSizeUs. Arguments
     * are matched by position, so their order must agree with build() and the Parcel constructor.
     */
    private AbrConfiguration(long maxInitialBitrate, long minDurationForQualityIncreaseUs, long maxDurationForQualityDecreaseUs, long minDurationToRetainAfterDiscardUs, long minDurationForAbortRequestUs, float downloadTimeFactor, float bandwidthFraction, Format manualSelection, int initialTrackSelection, boolean keepInitialSelection, int method, int percentileWeight, float degradationPenalty, float degradationRecovery, int minDegradationSamples) {
        this.maxInitialBitrate = maxInitialBitrate;
        this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseUs;
        this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseUs;
        this.minDurationToRetainAfterDiscardUs = minDurationToRetainAfterDiscardUs;
        this.safeBufferSizeUs = minDurationForAbortRequestUs;
        this.downloadTimeFactor = downloadTimeFactor;
        this.bandwidthFraction = bandwidthFraction;
        this.manualSelection = manualSelection;
        this.initialTrackSelection = initialTrackSelection;
        this.keepInitialSelection = keepInitialSelection;
        this.method = method;
        this.percentileWeight = percentileWeight;
        this.degradationPenalty = degradationPenalty;
        this.degradationRecovery = degradationRecovery;
        this.minDegradationSamples = minDegradationSamples;
    }

    /**
     * Java evaluates arguments left to right, so the reads happen in the exact order writeToParcel
     * wrote them. Each long, float and int must line up with its write. keepInitialSelection
     * travels as int 1 or 0.
     */
    AbrConfiguration(Parcel in) {
        this(in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readLong(), in.readFloat(),
                in.readFloat(), (Format) in.readParcelable(AbrConfiguration.class.getClassLoader()), in
                        .readInt(), in.readInt() == 1, in
                        .readInt(), in
                        .readInt(), in.readFloat(), in.readFloat(),
                in.readInt());
    }

    /**
     * All fields are final, so a modified configuration has to be built from a copy.
     */
    public final Builder toBuilder() {
        return new Builder(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the Parcel format; change it only together with the Parcel constructor.
        out.writeLong(this.maxInitialBitrate);
        out.writeLong(this.minDurationForQualityIncreaseUs);
        out.writeLong(this.maxDurationForQualityDecreaseUs);
        out.writeLong(this.minDurationToRetainAfterDiscardUs);
        out.writeLong(this.safeBufferSizeUs);
        out.writeFloat(this.downloadTimeFactor);
        out.writeFloat(this.bandwidthFraction);
        out.writeParcelable(this.manualSelection, 0);
        out.writeInt(this.initialTrackSelection);
        out.writeInt(this.keepInitialSelection ? 1 : 0);
        out.writeInt(this.method);
        out.writeInt(this.percentileWeight);
        out.writeFloat(this.degradationPenalty);
        out.writeFloat(this.degradationRecovery);
        out.writeInt(this.minDegradationSamples);
    }


    @Override
    public String toString() {
        return "AbrConfiguration{" +
                "maxInitialBitrate=" + maxInitialBitrate +
                ", minDurationForQualityIncreaseUs=" + minDurationForQualityIncreaseUs +
                ", maxDurationForQualityDecreaseUs=" + maxDurationForQualityDecreaseUs +
                ", bandwidthFraction=" + bandwidthFraction +
                ", initialTrackSelection=" + initialTrackSelection +
                ", keepInitialSelection=" + keepInitialSelection +
                ", method=" + method +
                ", minDurationToRetainAfterDiscardUs=" + minDurationToRetainAfterDiscardUs +
                ", safeBufferSizeUs=" + safeBufferSizeUs +
                ", downloadTimeFactor=" + downloadTimeFactor +
                ", manualSelection=" + manualSelection +
                ", percentileWeight=" + percentileWeight +
                ", degradationPenalty=" + degradationPenalty +
                ", degradationRecovery=" + degradationRecovery +
                ", minDegradationSamples=" + minDegradationSamples +
                '}';
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Long.valueOf(this.maxInitialBitrate).hashCode();
        result = 31 * result + Long.valueOf(this.minDurationForQualityIncreaseUs).hashCode();
        result = 31 * result + Long.valueOf(this.maxDurationForQualityDecreaseUs).hashCode();
        result = 31 * result + Long.valueOf(this.minDurationToRetainAfterDiscardUs).hashCode();
        result = 31 * result + Long.valueOf(this.safeBufferSizeUs).hashCode();
        result = 31 * result + Float.valueOf(this.downloadTimeFactor).hashCode();
        result = 31 * result + Float.valueOf(this.bandwidthFraction).hashCode();
        result = 31 * result + ((this.manualSelection != null) ? this.manualSelection.hashCode() : 0);
        result = 31 * result + Integer.valueOf(initialTrackSelection).hashCode();
        result = 31 * result + Boolean.valueOf(keepInitialSelection).hashCode();
        result = 31 * result + Integer.valueOf(method).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbrConfiguration that = (AbrConfiguration) o;

        return this.maxInitialBitrate == that.maxInitialBitrate && this.minDurationForQualityIncreaseUs == that.minDurationForQualityIncreaseUs && this.maxDurationForQualityDecreaseUs == that.maxDurationForQualityDecreaseUs && this.minDurationToRetainAfterDiscardUs == that.minDurationToRetainAfterDiscardUs && this.safeBufferSizeUs == that.safeBufferSizeUs && this.downloadTimeFactor == that.downloadTimeFactor && this.bandwidthFraction == that.bandwidthFraction && Util.areEqual(this.manualSelection, that.manualSelection) && this.initialTrackSelection == that.initialTrackSelection && this.keepInitialSelection == that.keepInitialSelection && this.method == that.method && this.percentileWeight == that.percentileWeight && this.degradationPenalty == that.degradationPenalty && this.degradationRecovery == that.degradationRecovery && this.minDegradationSamples == that.minDegradationSamples;
    }

    public static final Creator<AbrConfiguration> CREATOR = new Creator<AbrConfiguration>() {
        @Override
        public AbrConfiguration createFromParcel(Parcel in) {
            return new AbrConfiguration(in);
        }

        @Override
        public AbrConfiguration[] newArray(int n) {
            return new AbrConfiguration[n];
        }
    };
}
