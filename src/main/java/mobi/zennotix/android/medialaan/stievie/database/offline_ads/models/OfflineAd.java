/*
 * Holds one offline advertisement row, filled either from a cursor on the offline_ads table or
 * from a Parcel. Both the cursor path and the parcel path go through AdType.valueOf, so a stored
 * type must be exactly PREROLL, MIDROLL or POSTROLL. count is read only from the cursor and is
 * never written to or read from the parcel, so it is not carried across a parcel round trip.
 */
package mobi.zennotix.android.medialaan.stievie.database.offline_ads.models;

import android.database.Cursor;
import android.os.Parcel;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;

public class OfflineAd implements ITPParcelable, CursorModel {
    public String adId;

    public String downloadId;

    public long cuePoint;

    public String url;

    public double duration;

    public AdType type;

    private int count;

    public OfflineAd() {

    }

    /**
     * cuePoint and type stay at their defaults here, 0 and null.
     */
    public OfflineAd(String adId, String downloadId, String url, double duration) {
        this.adId = adId;
        this.downloadId = downloadId;
        this.url = url;
        this.duration = duration;
    }

    @Override
    public void constructFromCursor(Cursor cursor) {
        this.adId = CursorUtils.getString(cursor, "ad_id", "offline_ads");
        this.downloadId = CursorUtils.getString(cursor, "download_id", "offline_ads");
        this.cuePoint = CursorUtils.getLong(cursor, "cuepoint", "offline_ads");
        this.url = CursorUtils.getString(cursor, "url", "offline_ads");
        this.duration = CursorUtils.getDouble(cursor, "duration", "offline_ads");
        this.type = OfflineAd.AdType.valueOf(CursorUtils.getString(cursor, "type", "offline_ads"));
        this.count = CursorUtils.getInt(cursor, "count", "offline_ads");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getUrlHash() {
        // Gives String.hashCode as decimal text, which may be negative; url must not be null here.
        return String.valueOf(this.url.hashCode());
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; changing one order
        // without the other shifts every later value.
        this.adId = in.readString();
        this.downloadId = in.readString();
        this.cuePoint = in.readLong();
        this.url = in.readString();
        this.duration = in.readDouble();
        this.type = AdType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adId);
        dest.writeString(this.downloadId);
        dest.writeLong(this.cuePoint);
        dest.writeString(this.url);
        dest.writeDouble(this.duration);
        // type must be set before writing, since name() is called on it.
        dest.writeString(this.type.name());
    }

    public static final ParcelableCreator<OfflineAd> CREATOR = new ParcelableCreator<>(OfflineAd.class);

    public enum AdType {
        PREROLL, MIDROLL, POSTROLL
    }
}
