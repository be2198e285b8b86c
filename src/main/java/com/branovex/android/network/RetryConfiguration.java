/*
 * Describes how many attempts to make and how the delays between them grow, as an immutable
 * Parcelable value, and turns these settings into ExoPlayer RetryCounter instances. The three
 * presets share the same timing and differ only in attempt count.
 */
package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.upstream.RetryCounter;

public class RetryConfiguration implements Parcelable {

    /**
     * Attempt counts are 1, 3 and 6. All three presets use a 1000 ms initial delay, a multiplier
     * of 2, a jitter ratio of 0.5 and a 5000 ms cap.
     */
    public static final RetryConfiguration SINGLE_ATTEMPT = new RetryConfiguration(1);
    public static final RetryConfiguration DEFAULT = new RetryConfiguration(3);
    public static final RetryConfiguration PERSISTENT = new RetryConfiguration(6);

    public static final Creator<RetryConfiguration> CREATOR = new Creator<RetryConfiguration>() {
        public RetryConfiguration createFromParcel(Parcel in) {
            return new RetryConfiguration(in);
        }

        public RetryConfiguration[] newArray(int size) {
            return new RetryConfiguration[size];
        }
    };
    public final int maxAttempts;
    public final long initialDelayMs;
    public final float backoffMultiplier;
    public final float jitterRatio;
    public final long maxDelayMs;

    /**
     * This constructor is private, so outside subclasses only the presets and the Parcel
     * constructor produce instances.
     */
    private RetryConfiguration(int maxAttempts) {
        this.maxAttempts = maxAttempts;
        this.initialDelayMs = 1000L;
        this.backoffMultiplier = 2.0F;
        this.jitterRatio = 0.5F;
        this.maxDelayMs = 5000L;
    }

    protected RetryConfiguration(Parcel in) {
        // Reads in the same order that writeToParcel writes: int, long, float, float, long.
        this.maxAttempts = in.readInt();
        this.initialDelayMs = in.readLong();
        this.backoffMultiplier = in.readFloat();
        this.jitterRatio = in.readFloat();
        this.maxDelayMs = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxAttempts);
        dest.writeLong(this.initialDelayMs);
        dest.writeFloat(this.backoffMultiplier);
        dest.writeFloat(this.jitterRatio);
        dest.writeLong(this.maxDelayMs);
    }

    @Override
    public int hashCode() {
        // Combines all five fields with a multiplier of 31, starting from 0, so equal objects hash
        // equally.
        int result = 0;
        result = 31 * result + Integer.valueOf(this.maxAttempts).hashCode();
        result = 31 * result + Long.valueOf(this.initialDelayMs).hashCode();
        result = 31 * result + Float.valueOf(this.backoffMultiplier).hashCode();
        result = 31 * result + Float.valueOf(this.jitterRatio).hashCode();
        result = 31 * result + Long.valueOf(this.maxDelayMs).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj != null && this.getClass() == obj.getClass()) {
            RetryConfiguration other = (RetryConfiguration) obj;
            // The floats are compared with ==, so all five fields must match exactly.
            return this.maxAttempts == other.maxAttempts && this.initialDelayMs == other.initialDelayMs && this.backoffMultiplier == other.backoffMultiplier && this.jitterRatio == other.jitterRatio && this.maxDelayMs == other.maxDelayMs;
        } else {
            return false;
        }
    }

    public final RetryCounter createRetryCounter() {
        // Returns a new counter on each call, so each caller tracks its own attempts under these
        // settings.
        return new RetryCounter(maxAttempts, initialDelayMs, backoffMultiplier, jitterRatio, maxDelayMs);
    }
}
