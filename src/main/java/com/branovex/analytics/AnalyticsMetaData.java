/*
 * Carries one analytics session's settings (enabled flag, session id and type, a count and an
 * extras bundle) across process or component boundaries as an Android Parcelable. CREATOR rebuilds
 * an instance through the Parcel constructor, which must mirror writeToParcel field for field.
 */
package com.branovex.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AnalyticsMetaData implements Parcelable {

    public final boolean enabled;
    public final String sessionId;
    public String sessionType;
    public int count;
    public final Bundle extras;

    /**
     * Reads fields in exactly the order writeToParcel writes them: flag byte, session id, session
     * type, count, extras. Reordering either side shifts every later read.
     */
    protected AnalyticsMetaData(Parcel in) {
        // Only a byte of 1 counts as enabled; writeToParcel writes 1 or 0.
        enabled = in.readByte() == 1;
        sessionId = in.readString();
        sessionType = in.readString();
        count = in.readInt();
        extras = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<AnalyticsMetaData> CREATOR = new Creator<AnalyticsMetaData>() {
        @Override
        public AnalyticsMetaData createFromParcel(Parcel in) {
            return new AnalyticsMetaData(in);
        }

        @Override
        public AnalyticsMetaData[] newArray(int size) {
            return new AnalyticsMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(sessionId);
        dest.writeString(sessionType);
        dest.writeInt(count);
        dest.writeBundle(extras);
    }
}
