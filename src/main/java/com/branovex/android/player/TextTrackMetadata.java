/*
 * Holds one key and value pair of strings as an ExoPlayer metadata entry, so text track metadata
 * can travel inside a Metadata object. Parcelling writes the key then the value, and the Parcel
 * constructor reads them back in that order.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Expose text track metadata
 */
class TextTrackMetadata implements Metadata.Entry {
    public final String key;
    public final String value;

    public static final Creator<TextTrackMetadata> CREATOR =
            new Creator<TextTrackMetadata>() {
                @Override
                public TextTrackMetadata createFromParcel(Parcel in) {
                    return new TextTrackMetadata(in);
                }

                @Override
                public TextTrackMetadata[] newArray(int size) {
                    return new TextTrackMetadata[size];
                }
            };

    TextTrackMetadata(String key, String value) {
        this.key = key;
        this.value = value;
    }

    TextTrackMetadata(Parcel in) {
        // Must read in the same order writeToParcel writes: key, then value.
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
