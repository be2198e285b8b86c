/*
 * Holds the timeouts and retry settings for manifest, segment and DRM requests as immutable public
 * fields, and can be passed across processes as a Parcelable. The no-argument constructor fills in
 * defaults, and the Parcel constructor restores an instance written by writeToParcel. The two
 * getters map a numeric data type to its connect or read timeout. equals and hashCode cover all
 * nine fields, so two configurations with the same values behave as the same map key.
 */
package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.util.Util;

public class NetworkConfiguration implements Parcelable {

    /**
     * This static is mutable and is read only when the no-argument constructor runs, so changing
     * it affects configurations created afterwards, not existing ones.
     */
    public static int defaultDrainTimeoutMs = 100;

    public static final Creator<NetworkConfiguration> CREATOR = new Creator<NetworkConfiguration>() {
        public NetworkConfiguration createFromParcel(Parcel in) {
            return new NetworkConfiguration(in);
        }

        public NetworkConfiguration[] newArray(int size) {
            return new NetworkConfiguration[size];
        }
    };
    public final int segmentsConnectionTimeoutMs;
    public final int segmentsReadTimeoutMs;
    public final int manifestConnectionTimeoutMs;
    public final int manifestReadTimeoutMs;
    /**
     * Upper bound, in milliseconds, on reading leftover response bytes when a data source is
     * closed; zero or less disables draining.
     */
    public final int drainConnectionTimeoutMs;
    public final int drmConnectionTimeoutMs;
    public final int drmReadTimeoutMs;
    public final RetryConfiguration manifestRetryConfiguration;
    public final RetryConfiguration segmentsRetryConfiguration;

    public NetworkConfiguration() {
        // Manifest and segment requests default to 8000 ms for both connecting and reading, with
        // the three-attempt retry preset.
        this.manifestReadTimeoutMs = 8000;
        this.segmentsReadTimeoutMs = 8000;
        this.segmentsConnectionTimeoutMs = 8000;
        this.manifestConnectionTimeoutMs = 8000;
        this.manifestRetryConfiguration = RetryConfiguration.DEFAULT;
        this.segmentsRetryConfiguration = RetryConfiguration.DEFAULT;
        this.drainConnectionTimeoutMs = defaultDrainTimeoutMs;
        // Both DRM timeouts default to -1 and are not given a positive value here.
        this.drmConnectionTimeoutMs = -1;
        this.drmReadTimeoutMs = -1;
    }

    protected NetworkConfiguration(Parcel in) {
        this.segmentsConnectionTimeoutMs = in.readInt();
        this.segmentsReadTimeoutMs = in.readInt();
        this.manifestConnectionTimeoutMs = in.readInt();
        this.manifestReadTimeoutMs = in.readInt();
        // The read order must match writeToParcel exactly: the four segment and manifest timeouts,
        // the segment then manifest retry settings, then the drain timeout and the two DRM
        // timeouts.
        this.segmentsRetryConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        this.manifestRetryConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        this.drainConnectionTimeoutMs = in.readInt();
        this.drmConnectionTimeoutMs = in.readInt();
        this.drmReadTimeoutMs = in.readInt();
    }

    // Data type 0 is the manifest, 3 and 4 are DRM requests, everything else is a segment
    public final int getReadTimeoutMs(int dataType) {
        // For example, getReadTimeoutMs(4) returns drmReadTimeoutMs, which is -1 on a default
        // instance, while an unlisted type such as 7 falls through to the segment value.
        switch (dataType) {
            case 0:
                return manifestReadTimeoutMs;
            case 3:
            case 4:
                return drmReadTimeoutMs;
            default:
                return segmentsReadTimeoutMs;
        }
    }

    public final int getConnectionTimeoutMs(int dataType) {
        switch (dataType) {
            case 0:
                return manifestConnectionTimeoutMs;
            case 3:
            case 4:
                return drmConnectionTimeoutMs;
            default:
                return segmentsConnectionTimeoutMs;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; swapping two writes would silently
        // exchange the values on the reading side.
        dest.writeInt(this.segmentsConnectionTimeoutMs);
        dest.writeInt(this.segmentsReadTimeoutMs);
        dest.writeInt(this.manifestConnectionTimeoutMs);
        dest.writeInt(this.manifestReadTimeoutMs);
        dest.writeParcelable(this.segmentsRetryConfiguration, 0);
        dest.writeParcelable(this.manifestRetryConfiguration, 0);
        dest.writeInt(this.drainConnectionTimeoutMs);
        dest.writeInt(this.drmConnectionTimeoutMs);
        dest.writeInt(this.drmReadTimeoutMs);
    }

    @Override
    public int hashCode() {
        // Combines every field with the usual multiplier of 31; each retry configuration
        // contributes 0 when null.
        int result = 17;
        result = 31 * result + Integer.valueOf(this.segmentsConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(this.segmentsReadTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(this.manifestConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(this.manifestReadTimeoutMs).hashCode();
        result = 31 * result + (this.segmentsRetryConfiguration != null ? this.segmentsRetryConfiguration.hashCode() : 0);
        result = 31 * result + (this.manifestRetryConfiguration != null ? this.manifestRetryConfiguration.hashCode() : 0);
        result = 31 * result + Integer.valueOf(this.drainConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(this.drmConnectionTimeoutMs).hashCode();
        result = 31 * result + Integer.valueOf(this.drmReadTimeoutMs).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Requires the exact same class, so a subclass instance never equals a plain
        // NetworkConfiguration.
        if (obj != null && getClass() == obj.getClass()) {
            NetworkConfiguration other = (NetworkConfiguration) obj;
            // Compares each field in turn and stops at the first mismatch; the retry
            // configurations go through Util.areEqual, which treats two nulls as equal.
            return this.segmentsConnectionTimeoutMs != other.segmentsConnectionTimeoutMs ? false
                    : (this.segmentsReadTimeoutMs != other.segmentsReadTimeoutMs ? false
                    : (this.manifestConnectionTimeoutMs != other.manifestConnectionTimeoutMs ? false
                    : (this.manifestReadTimeoutMs != other.manifestReadTimeoutMs ? false
                    : (!Util.areEqual(this.segmentsRetryConfiguration, other.segmentsRetryConfiguration) ? false
                    : (!Util.areEqual(this.manifestRetryConfiguration, other.manifestRetryConfiguration) ? false
                    : (this.drainConnectionTimeoutMs != other.drainConnectionTimeoutMs ? false
                    : (this.drmConnectionTimeoutMs != other.drmConnectionTimeoutMs ? false
                    : this.drmReadTimeoutMs == other.drmReadTimeoutMs)))))));
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Lists every field, in a different order from the Parcel layout.
        return "NetworkConfiguration{manifestConnectionTimeoutMs=" + this.manifestConnectionTimeoutMs +
                ", segmentsConnectionTimeoutMs=" + this.segmentsConnectionTimeoutMs +
                ", manifestReadTimeoutMs=" + this.manifestReadTimeoutMs +
                ", segmentsReadTimeoutMs=" + this.segmentsReadTimeoutMs +
                ", drainConnectionTimeoutMs=" + this.drainConnectionTimeoutMs +
                ", manifestRetryConfiguration=" + this.manifestRetryConfiguration +
                ", segmentsRetryConfiguration=" + this.segmentsRetryConfiguration +
                ", drmConnectionTimeoutMs=" + this.drmConnectionTimeoutMs +
                ", drmReadTimeoutMs=" + this.drmReadTimeoutMs + '}';
    }
}
