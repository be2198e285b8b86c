/*
 * Collects live-stream settings in mutable public fields: an optional UTC timing element, latency
 * and HLS playlist tuning, a catch-up configuration, manifest update and availability offsets and
 * a time sync margin. The no-argument constructor fills defaults through the private one, and a
 * parcel rebuilds every field, nesting CustomUtcTimingElement and CatchupConfiguration as
 * parcelables. copyFrom updates an existing instance in place, and equals and hashCode cover the
 * same ten fields.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

public class LiveConfiguration implements Parcelable {

    /**
     * A new instance has no UTC timing element until one is assigned or copied in; writeParcelable
     * and readParcelable carry the null through.
     */
    private final static CustomUtcTimingElement defaultUtcTimingElement = null;
    /**
     * Shares the single CatchupConfiguration.DEFAULT instance; its fields are final, so sharing it
     * among configurations cannot let one change another.
     */
    private final static CatchupConfiguration defaultCatchupConfiguration = CatchupConfiguration.DEFAULT;

    public CustomUtcTimingElement utcTimingElement = defaultUtcTimingElement;
    public int liveEdgeLatencyMs = -1;
    public int hlsLiveTailSegmentIndex = 2;
    public float hlsPlaylistUpdateTargetDurationCoefficient = 0.5F;
    public boolean hlsForcePlaylistUpdateTargetDuration = false;
    public CatchupConfiguration catchupConfiguration = defaultCatchupConfiguration;
    /**
     * The private constructor assigns the same value again, so change both places together.
     */
    public long minManifestUpdatePeriodMs = C.TIME_UNSET;
    public boolean snapToSegmentStart = true;
    /**
     * Same C.TIME_UNSET default as minManifestUpdatePeriodMs, and it is also repeated in the
     * private constructor.
     */
    public long availabilityStartTimeOffsetOverwriteMs = C.TIME_UNSET;
    public long timesyncSafetyMs = 0;

    /**
     * Apart from the two arguments, each value equals its field initializer, so a default instance
     * ends up the same either way.
     */
    private LiveConfiguration(CustomUtcTimingElement customUtcTimingElement, CatchupConfiguration catchupConfiguration) {
        this.utcTimingElement = customUtcTimingElement;
        this.liveEdgeLatencyMs = -1;
        this.hlsLiveTailSegmentIndex = 2;
        this.hlsPlaylistUpdateTargetDurationCoefficient = 0.5F;
        this.hlsForcePlaylistUpdateTargetDuration = false;
        this.catchupConfiguration = catchupConfiguration;
        this.minManifestUpdatePeriodMs = C.TIME_UNSET;
        this.snapToSegmentStart = true;
        this.availabilityStartTimeOffsetOverwriteMs = C.TIME_UNSET;
        this.timesyncSafetyMs = 0L;

    }

    /**
     * Delegates with a null timing element and CatchupConfiguration.DEFAULT.
     */
    public LiveConfiguration() {
        this(defaultUtcTimingElement, defaultCatchupConfiguration);
    }

    protected LiveConfiguration(Parcel in) {
        // Order must mirror writeToParcel exactly: parcelable, int, int, float, int, parcelable,
        // long, int, long, long. The class loader lets the nested type be found when it is read.
        utcTimingElement = in.readParcelable(CustomUtcTimingElement.class.getClassLoader());
        liveEdgeLatencyMs = in.readInt();
        hlsLiveTailSegmentIndex = in.readInt();
        hlsPlaylistUpdateTargetDurationCoefficient = in.readFloat();
        // Any nonzero int reads as true; writeToParcel writes only 1 or 0.
        hlsForcePlaylistUpdateTargetDuration = in.readInt() != 0 ? true : false;
        // Reads the nested catch-up configuration through its CREATOR; a null written by
        // writeToParcel comes back as null.
        catchupConfiguration = in.readParcelable(CatchupConfiguration.class.getClassLoader());
        minManifestUpdatePeriodMs = in.readLong();
        snapToSegmentStart = in.readInt() != 0 ? true : false;
        availabilityStartTimeOffsetOverwriteMs = in.readLong();
        timesyncSafetyMs = in.readLong();
    }

    @Override
    public String toString() {
        // The catch-up configuration is appended last here, although it sits in the middle of the
        // parcel order.
        return new StringBuilder().append("LiveConfiguration")
                .append(" customUtcTimingElement=").append(utcTimingElement)
                .append(", liveEdgeLatencyMs=").append(liveEdgeLatencyMs)
                .append(", hlsLiveTailSegmentIndex=").append(hlsLiveTailSegmentIndex)
                .append(", hlsPlaylistUpdateTargetDurationCoefficient=").append(hlsPlaylistUpdateTargetDurationCoefficient)
                .append(", hlsForcePlaylistUpdateTargetDuration=").append(hlsForcePlaylistUpdateTargetDuration)
                .append(", minManifestUpdatePeriodMs=").append(minManifestUpdatePeriodMs)
                .append(", snapToSegmentStart=").append(snapToSegmentStart)
                .append(", availabilityStartTimeOffsetOverwriteMs=").append(availabilityStartTimeOffsetOverwriteMs)
                .append(", timesyncSafetyMs=").append(timesyncSafetyMs)
                .append(", catchup configuration=").append(catchupConfiguration.toString())
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(utcTimingElement, flags);
        out.writeInt(liveEdgeLatencyMs);
        out.writeInt(hlsLiveTailSegmentIndex);
        out.writeFloat(hlsPlaylistUpdateTargetDurationCoefficient);
        // Booleans are written as ints, 1 or 0, to match readInt in the Parcel constructor.
        out.writeInt(hlsForcePlaylistUpdateTargetDuration ? 1 : 0);
        out.writeParcelable(catchupConfiguration, flags);
        out.writeLong(minManifestUpdatePeriodMs);
        out.writeInt(snapToSegmentStart ? 1 : 0);
        out.writeLong(availabilityStartTimeOffsetOverwriteMs);
        out.writeLong(timesyncSafetyMs);
    }

    @Override
    public int hashCode() {
        // Null nested objects add 0, and the other fields are hashed through their wrapper types
        // with the factor 31, matching the fields that equals compares.
        int result = 0;
        result = 31 * result + (utcTimingElement != null ? utcTimingElement.hashCode() : 0);
        result = 31 * result + Integer.valueOf(liveEdgeLatencyMs).hashCode();
        result = 31 * result + Integer.valueOf(hlsLiveTailSegmentIndex).hashCode();
        result = 31 * result + Float.valueOf(hlsPlaylistUpdateTargetDurationCoefficient).hashCode();
        result = 31 * result + Boolean.valueOf(hlsForcePlaylistUpdateTargetDuration).hashCode();
        result = 31 * result + (catchupConfiguration != null ? catchupConfiguration.hashCode() : 0);
        result = 31 * result + Long.valueOf(minManifestUpdatePeriodMs).hashCode();
        result = 31 * result + Boolean.valueOf(snapToSegmentStart).hashCode();
        result = 31 * result + Long.valueOf(availabilityStartTimeOffsetOverwriteMs).hashCode();
        result = 31 * result + Long.valueOf(timesyncSafetyMs).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveConfiguration that = (LiveConfiguration) o;

        // Util.areEqual treats two nulls as equal, so configurations without a timing element or
        // catch-up configuration can still compare equal.
        return Util.areEqual(this.utcTimingElement, that.utcTimingElement)
                && this.liveEdgeLatencyMs == that.liveEdgeLatencyMs
                && this.hlsLiveTailSegmentIndex == that.hlsLiveTailSegmentIndex
                && this.hlsPlaylistUpdateTargetDurationCoefficient == that.hlsPlaylistUpdateTargetDurationCoefficient
                && this.hlsForcePlaylistUpdateTargetDuration == that.hlsForcePlaylistUpdateTargetDuration
                && Util.areEqual(this.catchupConfiguration, that.catchupConfiguration)
                && this.minManifestUpdatePeriodMs == that.minManifestUpdatePeriodMs
                && this.snapToSegmentStart == that.snapToSegmentStart
                && this.availabilityStartTimeOffsetOverwriteMs == that.availabilityStartTimeOffsetOverwriteMs
                && this.timesyncSafetyMs == that.timesyncSafetyMs;
    }

    /**
     * Synchronized on this instance; a null source leaves all fields unchanged. The two nested
     * objects are copied by reference, so both configurations then share the same timing element
     * and catch-up instances.
     */
    public final synchronized void copyFrom(LiveConfiguration updateFrom) {
        if (updateFrom != null) {
            this.utcTimingElement = updateFrom.utcTimingElement;
            this.liveEdgeLatencyMs = updateFrom.liveEdgeLatencyMs;
            this.hlsLiveTailSegmentIndex = updateFrom.hlsLiveTailSegmentIndex;
            this.hlsPlaylistUpdateTargetDurationCoefficient = updateFrom.hlsPlaylistUpdateTargetDurationCoefficient;
            this.hlsForcePlaylistUpdateTargetDuration = updateFrom.hlsForcePlaylistUpdateTargetDuration;
            this.catchupConfiguration = updateFrom.catchupConfiguration;
            this.minManifestUpdatePeriodMs = updateFrom.minManifestUpdatePeriodMs;
            this.snapToSegmentStart = updateFrom.snapToSegmentStart;
            this.availabilityStartTimeOffsetOverwriteMs = updateFrom.availabilityStartTimeOffsetOverwriteMs;
            this.timesyncSafetyMs = updateFrom.timesyncSafetyMs;
        }
    }

    public static final Creator<LiveConfiguration> CREATOR = new Creator<LiveConfiguration>() {
        @Override
        public LiveConfiguration createFromParcel(Parcel in) {
            return new LiveConfiguration(in);
        }

        @Override
        public LiveConfiguration[] newArray(int size) {
            return new LiveConfiguration[size];
        }
    };
}
