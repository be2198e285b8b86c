/*
 * Holds the player's buffer limits in mutable public fields and carries them across process
 * boundaries as a Parcelable. Values come from the field initializers, the three-argument
 * constructor or a parcel, and copyFrom overwrites an existing instance in place so every holder
 * of that reference sees the new values. writeToParcel and the Parcel constructor must keep the
 * same field order, and equals and hashCode cover the same nine fields.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration of the buffers, sizes are in bytes, time in milliseconds
 */
public class BufferConfiguration implements Parcelable {
    /**
     * 0x1000000 is 16,777,216 bytes (16 MiB), the same value the no-argument constructor passes
     * in; every constructor assigns this field again.
     */
    public int bufferSizeBytes = 0x1000000;
    /**
     * These two have no initializer, but every constructor assigns them, the no-argument one with
     * 15000 and 60000 ms.
     */
    public long lowMediaTimeMs;
    public long highMediaTimeMs;

    /**
     * 0x10000 is 65,536 bytes (64 KiB). The three-argument constructor leaves this and the fields
     * below at their initializer values.
     */
    public int bufferSegmentSize = 0x10000;
    public long minPlaybackStartMs = 2500;
    public long minRebufferStartMs = 5000;
    public boolean prioritizeTimeOverSizeThresholds = true;
    public boolean drainWhileCharging = false;
    public long backBufferDuration = 0;

    /**
     * Mirrors the instance field defaults; every value here matches what the no-argument
     * constructor produces.
     */
    public static final class Builder {
        int bufferSizeBytes = 0x1000000;
        /**
         * 15 * 1000 and 60 * 1000 give 15000 and 60000 ms, the same low and high thresholds the
         * no-argument constructor passes.
         */
        long lowMediaTimeMs = 15 * 1000;
        long highMediaTimeMs = 60 * 1000;

        int bufferSegmentSize = 0x10000;
        long minPlaybackStartMs = 2500;
        long minRebufferStartMs = 5000;
        boolean prioritizeTimeOverSizeThresholds = true;
        boolean drainWhileCharging = false;
        long backBufferDuration = 0;
    }

    /**
     * @param bufferSizeBytes the maximum size of the buffer in bytes
     * @param lowMediaTimeMs the low buffer threshold in milliseconds (insufficient media buffer is reported when lower than this threshold)
     * @param highMediaTimeMs the high buffer threshold in milliseconds (if the buffer is above this threshold)
     */
    public BufferConfiguration(int bufferSizeBytes, long lowMediaTimeMs, long highMediaTimeMs) {
        // Only the three thresholds are set here; segment size, start thresholds, flags and back
        // buffer keep their initializer values.
        this.bufferSizeBytes = bufferSizeBytes;
        this.lowMediaTimeMs = lowMediaTimeMs;
        this.highMediaTimeMs = highMediaTimeMs;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, two longs, int, two longs, two bytes,
     * long. Reordering either side shifts every later value.
     */
    protected BufferConfiguration(Parcel in) {
        this.bufferSizeBytes = in.readInt();
        this.lowMediaTimeMs = in.readLong();
        this.highMediaTimeMs = in.readLong();
        this.bufferSegmentSize = in.readInt();
        this.minPlaybackStartMs = in.readLong();
        this.minRebufferStartMs = in.readLong();
        // A byte of 0 reads as false and any other value as true; writeToParcel writes only 1 or
        // 0.
        this.prioritizeTimeOverSizeThresholds = in.readByte() != 0;
        this.drainWhileCharging = in.readByte() != 0;
        this.backBufferDuration = in.readLong();
    }

    /**
     * Delegates with a 16 MiB size, a 15 s low threshold and a 60 s high threshold.
     */
    public BufferConfiguration() {
        this(0x1000000, 15000L, 60000L);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.bufferSizeBytes);
        out.writeLong(this.lowMediaTimeMs);
        out.writeLong(this.highMediaTimeMs);
        out.writeInt(this.bufferSegmentSize);
        out.writeLong(this.minPlaybackStartMs);
        out.writeLong(this.minRebufferStartMs);
        // Booleans go out as single bytes so they match readByte in the Parcel constructor.
        out.writeByte(this.prioritizeTimeOverSizeThresholds ? (byte) 1 : (byte) 0);
        out.writeByte(this.drainWhileCharging ? (byte) 1 : (byte) 0);
        out.writeLong(this.backBufferDuration);
    }

    /**
     * Synchronized on this instance, so two copyFrom calls on the same target cannot interleave; a
     * null argument leaves every field unchanged. Copies field by field instead of replacing the
     * object, so other references to it see the update.
     */
    public synchronized final void copyFrom(BufferConfiguration newConfig) {
        if (newConfig != null) {
            this.bufferSizeBytes = newConfig.bufferSizeBytes;
            this.lowMediaTimeMs = newConfig.lowMediaTimeMs;
            this.highMediaTimeMs = newConfig.highMediaTimeMs;

            this.bufferSegmentSize = newConfig.bufferSegmentSize;
            this.minPlaybackStartMs = newConfig.minPlaybackStartMs;
            this.minRebufferStartMs = newConfig.minRebufferStartMs;
            this.prioritizeTimeOverSizeThresholds = newConfig.prioritizeTimeOverSizeThresholds;
            this.drainWhileCharging = newConfig.drainWhileCharging;
            this.backBufferDuration = newConfig.backBufferDuration;
        }
    }

    @Override
    public String toString() {
        return "BufferConfiguration bufferSizeBytes=" + bufferSizeBytes +
                ", lowMediaTimeMs=" + lowMediaTimeMs +
                ", highMediaTimeMs=" + highMediaTimeMs +
                ", bufferSegmentSize=" + bufferSegmentSize +
                ", minPlaybackStartMs=" + minPlaybackStartMs +
                ", minRebufferStartMs=" + minRebufferStartMs +
                ", prioritizeTimeOverSizeThresholds=" + prioritizeTimeOverSizeThresholds +
                ", drainWhileCharging=" + drainWhileCharging +
                ", backBufferDuration=" + backBufferDuration;
    }

    @Override
    public int hashCode() {
        // Starts at 17 and folds in each of the nine fields that equals compares with the factor
        // 31, so equal configurations give equal hashes.
        int result = 17;
        result = 31 * result + Integer.valueOf(bufferSizeBytes).hashCode();
        result = 31 * result + Long.valueOf(lowMediaTimeMs).hashCode();
        result = 31 * result + Long.valueOf(highMediaTimeMs).hashCode();

        result = 31 * result + Integer.valueOf(bufferSegmentSize).hashCode();
        result = 31 * result + Long.valueOf(minPlaybackStartMs).hashCode();
        result = 31 * result + Long.valueOf(minRebufferStartMs).hashCode();
        result = 31 * result + Boolean.valueOf(prioritizeTimeOverSizeThresholds).hashCode();
        result = 31 * result + Boolean.valueOf(drainWhileCharging).hashCode();
        result = 31 * result + Long.valueOf(backBufferDuration).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BufferConfiguration that = (BufferConfiguration) o;

        return this.bufferSizeBytes == that.bufferSizeBytes
                && this.lowMediaTimeMs == that.lowMediaTimeMs
                && this.highMediaTimeMs == that.highMediaTimeMs
                && this.bufferSegmentSize == that.bufferSegmentSize
                && this.minPlaybackStartMs == that.minPlaybackStartMs
                && this.minRebufferStartMs == that.minRebufferStartMs
                && this.prioritizeTimeOverSizeThresholds == that.prioritizeTimeOverSizeThresholds
                && this.drainWhileCharging == that.drainWhileCharging
                && this.backBufferDuration == that.backBufferDuration;
    }

    public static final Creator<BufferConfiguration> CREATOR = new Creator<BufferConfiguration>() {
        @Override
        public BufferConfiguration createFromParcel(Parcel in) {
            return new BufferConfiguration(in);
        }

        @Override
        public BufferConfiguration[] newArray(int size) {
            return new BufferConfiguration[size];
        }
    };
}
