/*
 * Holds a publication window as begin and end strings filled by Gson, with value equality over
 * both strings and Parcel support that writes and reads them in the same order.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;

public class Publication implements ITPParcelable {

    /* --------------------------------------------------------------------------------------------
     * IMPLEMENTATIONS
     * --------------------------------------------------------------------------------------------
     */
    public static final ParcelableCreator<Publication> CREATOR = new ParcelableCreator<>(Publication.class);
    /* --------------------------------------------------------------------------------------------
     * VARIABLES MAPPED FROM SERVER
     * --------------------------------------------------------------------------------------------
     */
    @SerializedName("begin")
    public String begin;
    @SerializedName("end")
    public String end;

    /**
     * Gets begin.
     *
     * @return the begin
     */
    public String getBegin() {
        return begin;
    }

    /**
     * Gets end.
     *
     * @return the end
     */
    public String getEnd() {
        return end;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException if begin or end is null, for example when the key was absent
        // from the JSON; equal objects always give equal sums, which keeps the hashCode contract.
        return begin.hashCode() + end.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Publication) {
            Publication otherPublication = (Publication) other;
            // The same-instance check short-circuits first; otherwise both strings must match, and
            // a null begin or end on this object throws, while a null on the other object only
            // yields false.
            return this == otherPublication || (begin.equals(otherPublication.begin) && end.equals(otherPublication.end));
        } else {
            return false;
        }
    }

    /* --------------------------------------------------------------------------------------------
     * PARCELABLE FUNCTIONALITY
     * --------------------------------------------------------------------------------------------
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Begin is written before end, and readFromParcel must read them back in that same order.
        dest.writeString(begin);
        dest.writeString(end);
    }

    @Override
    public void readFromParcel(Parcel source) {
        begin = source.readString();
        end = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
