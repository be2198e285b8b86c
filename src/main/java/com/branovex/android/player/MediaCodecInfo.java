/*
 * Carries a decoder's name and the MIME type it decodes as an immutable Parcelable pair. The only
 * constructor reads both from a parcel, and equals and hashCode use the same two strings, with
 * null allowed for either.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.util.Util;

/**
 * Informs about the properties of a supported decoder.
 */
public class MediaCodecInfo implements Parcelable {

    /**
     * The MIME type the codec should decode
     */
    public final String mimeType;

    /**
     * The name of the codec according to {@link android.media.MediaCodec}
     */
    public final String name;

    protected MediaCodecInfo(Parcel in) {
        // The name is read before the MIME type, the same order writeToParcel writes; swapping
        // either side exchanges the two values.
        this.name = in.readString();
        this.mimeType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.mimeType);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // For name "a" and a null MIME type: 31 * 0 + 97 gives 97, then 31 * 97 + 0 gives 3007.
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + (this.mimeType != null ? this.mimeType.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaCodecInfo that = (MediaCodecInfo) o;

        return Util.areEqual(this.name, that.name) && Util.areEqual(this.mimeType, that.mimeType);
    }

    public static final Creator<MediaCodecInfo> CREATOR = new Creator<MediaCodecInfo>() {
        @Override
        public MediaCodecInfo createFromParcel(Parcel in) {
            return new MediaCodecInfo(in);
        }

        @Override
        public MediaCodecInfo[] newArray(int size) {
            return new MediaCodecInfo[size];
        }
    };
}
