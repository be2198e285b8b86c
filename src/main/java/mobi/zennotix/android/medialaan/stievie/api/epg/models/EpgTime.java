/*
 * Wraps one display time string from the EPG JSON and offers it raw, turned into "" when missing,
 * or parsed into a Date through IsoDateParser. Equality, hashing and parceling all use that one
 * string, so two instances whose strings differ are unequal even if they parse to the same
 * instant.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;

public final class EpgTime implements ITPParcelable {
    @SerializedName("display")
    private String displayDate;

    public String getDisplayDateString() {
        if (TextUtils.isEmpty(displayDate)) {
            return "";
        } else {
            return displayDate;
        }
    }

    /**
     * Parses again on every call, with no caching; Date takes the long that parseIso returns as
     * milliseconds since the epoch.
     */
    public Date getDisplayDate() {
        return new Date(IsoDateParser.parseIso(displayDate));
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EpgTime) {
            EpgTime other = (EpgTime) o;

            return (this == other || TextUtils.equals(displayDate, other.displayDate));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return displayDate == null ? 0 : displayDate.hashCode();
    }

    @Override
    public void readFromParcel(Parcel in) {
        displayDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayDate);
    }

    public static final ParcelableCreator<EpgTime> CREATOR = new ParcelableCreator<>(EpgTime.class);

}
