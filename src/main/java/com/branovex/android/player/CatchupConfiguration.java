/*
 * Describes how playback catches up: a type of none, speed or seek, a lower and an upper time
 * threshold in milliseconds and a speed coefficient, all final. Instances come only from the
 * private constructor, which the static block feeds with Builder defaults, or from a parcel.
 * DEFAULT is therefore NONE with thresholds of 0 and a coefficient of 0.0.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

public final class CatchupConfiguration implements Parcelable {

    /**
     * The parcel stores the ordinal, so reordering these constants changes how stored values are
     * read back.
     */
    public enum CatchupType {
        NONE, SPEED, SEEK
    }

    public final CatchupType type;
    public final long lowerTimeThresholdMs;
    public final long upperTimeThresholdMs;
    public final float speedCoefficient;

    public final static Creator<CatchupConfiguration> CREATOR;
    public static CatchupConfiguration DEFAULT;

    private CatchupConfiguration(CatchupType type, long lowerTimeThresholdMs, long upperTimeThresholdMs, float speedCoefficient) {
        this.type = type;
        this.lowerTimeThresholdMs = lowerTimeThresholdMs;
        this.upperTimeThresholdMs = upperTimeThresholdMs;
        this.speedCoefficient = speedCoefficient;
    }

    protected CatchupConfiguration(Parcel in) {
        // Indexes values() with the ordinal written by writeToParcel; an out-of-range number
        // throws ArrayIndexOutOfBoundsException.
        this.type = CatchupType.values()[in.readInt()];
        this.lowerTimeThresholdMs = in.readLong();
        this.upperTimeThresholdMs = in.readLong();
        this.speedCoefficient = in.readFloat();
    }

    @Override
    public final String toString() {
        return "CatchupConfiguration" + " type=" + this.type + ", lowerTimeThresholdMs=" + this.lowerTimeThresholdMs + ", " +
                "upperTimeThresholdMs=" + this.upperTimeThresholdMs + ", speedCoefficient=" + this.speedCoefficient;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.type.ordinal());
        out.writeLong(this.lowerTimeThresholdMs);
        out.writeLong(this.upperTimeThresholdMs);
        out.writeFloat(this.speedCoefficient);
    }

    @Override
    public final int hashCode() {
        int result = 17;
        // Hashes the ordinal, which agrees with equals comparing the enum constants by identity.
        result = 31 * result + Integer.valueOf(this.type.ordinal()).hashCode();
        result = 31 * result + Long.valueOf(this.lowerTimeThresholdMs).hashCode();
        result = 31 * result + Long.valueOf(this.upperTimeThresholdMs).hashCode();
        return 31 * result + Float.valueOf(this.speedCoefficient).hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            CatchupConfiguration that = (CatchupConfiguration) o;

            return this.type == that.type && this.lowerTimeThresholdMs == that.lowerTimeThresholdMs && this
                    .upperTimeThresholdMs == that.upperTimeThresholdMs && this.speedCoefficient == that
                    .speedCoefficient;
        } else {
            return false;
        }
    }

    static {
        // A fresh Builder holds NONE and Java's zero values, so DEFAULT gets type NONE, both
        // thresholds 0 and a coefficient of 0.0f.
        Builder builder = new Builder();
        DEFAULT = new CatchupConfiguration(builder.type, builder.lowerTimeThresholdMs, builder.upperTimeThresholdMs, builder.speedCoefficient);
        CREATOR = new Creator<CatchupConfiguration>() {
            @Override
            public CatchupConfiguration createFromParcel(Parcel in) {
                return new CatchupConfiguration(in);
            }

            @Override
            public CatchupConfiguration[] newArray(int size) {
                return new CatchupConfiguration[size];
            }
        };
    }


    public static final class Builder {
        /**
         * Only type has an explicit default; the other three fields start at Java's zero values.
         */
        CatchupType type = CatchupType.NONE;
        long lowerTimeThresholdMs;
        long upperTimeThresholdMs;
        float speedCoefficient;
    }
}
