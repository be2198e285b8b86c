/*
 * Holds a scheme URI, a value string and a force flag as one immutable entry that can travel
 * through a Parcel. LiveConfiguration keeps one as its utcTimingElement and parcels it nested. The
 * only constructor reads all three fields from a parcel.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.util.Util;

public final class CustomUtcTimingElement implements Parcelable {
    public final String schemeIdUri;
    public final String value;
    public final boolean force;

    protected CustomUtcTimingElement(Parcel in) {
        // Read order matches writeToParcel: two strings, then the flag as a byte. Either string
        // may come back null, which hashCode and equals handle.
        this.schemeIdUri = in.readString();
        this.value = in.readString();
        this.force = in.readByte() != 0;
    }

    @Override
    public final String toString() {
        return this.schemeIdUri + ", " + this.value + ", force=" + this.force;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.schemeIdUri);
        out.writeString(this.value);
        out.writeByte(this.force ?(byte) 1:(byte) 0);
    }

    @Override
    public final int hashCode() {
        int result = 17;
        // Null strings add 0, so two elements with null scheme and value hash alike and also
        // compare equal through Util.areEqual.
        result = 31 *result + (this.schemeIdUri != null?this.schemeIdUri.hashCode():0);
        result = 31 *result + (this.value != null?this.value.hashCode():0);
        return 31 *result + Boolean.valueOf(this.force).hashCode();
    }

    @Override
    public final boolean equals( Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            CustomUtcTimingElement that = (CustomUtcTimingElement)o;
            return Util.areEqual(this.schemeIdUri, that.schemeIdUri) && Util.areEqual(this.value, that.value) && this.force == that.force;
        } else {
            return false;
        }
    }

    public static final Creator<CustomUtcTimingElement> CREATOR = new Creator<CustomUtcTimingElement>() {
        @Override
        public CustomUtcTimingElement createFromParcel(Parcel in) {
            return new CustomUtcTimingElement(in);
        }

        @Override
        public CustomUtcTimingElement[] newArray(int size) {
            return new CustomUtcTimingElement[size];
        }
    };
}
