/*
 * Describes one image source by URL and resolution as Gson parses it; the EPG models wrap lists of
 * these into EpgImage. Getters return "" for null or empty values, and equality needs both fields
 * to match.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;

public final class Image implements ITPParcelable {
    @SerializedName("url")
    private String url;
    @SerializedName("resolution")
    private String resolution;

    public String getUrl() {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            return url;
        }
    }

    public String getResolution() {
        if (TextUtils.isEmpty(resolution)) {
            return "";
        } else {
            return resolution;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Image) {
            Image other = (Image) o;

            return (this == other || (TextUtils.equals(url, other.url)
                    && TextUtils.equals(resolution, other.resolution)));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Adds the two hashes, counting null as 0, which fits equals: the same url and resolution
        // always give the same sum.
        return (url == null ? 0 : url.hashCode())
                + (resolution == null ? 0 : resolution.hashCode());
    }

    /**
     * Reads url and then resolution, the same order writeToParcel writes them.
     */
    @Override
    public void readFromParcel(Parcel in) {
        url = in.readString();
        resolution = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(resolution);
    }

    public static final ParcelableCreator<Image> CREATOR = new ParcelableCreator<>(Image.class);

}
