/*
 * Models a season reference inside a watch-history entry, holding an id, a number and a title that
 * Gson fills from the JSON keys of the same names or that are restored from a Parcel. Comparison
 * is delegated to the static compareTo of the VOD season model, and no images are carried.
 */
package mobi.zennotix.android.medialaan.stievie.api.watch_history.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.Image;

public final class Season implements ITPParcelable, SeasonObject<Image>
{
    public static final ParcelableCreator<Season> CREATOR = new ParcelableCreator<>(Season.class);
    @SerializedName("id")
    private String id;
    @SerializedName("number")
    private String number;
    @SerializedName("title")
    private String title;

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getNumber()
    {
        return number;
    }

    @Override
    public List<Image> getImages()
    {
        // Returns a fresh empty list on every call, so adding to it changes nothing in this
        // object.
        return new ArrayList<>();
    }

    @Override
    public int compareTo(Object o)
    {
        // The argument is cast to SeasonObject, so comparing against any other type throws
        // ClassCastException.
        return mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models.Season.compareTo(this, (SeasonObject) o);
    }

    /**
     * Reads id, number and title in exactly the order writeToParcel writes them; changing one side
     * alone shifts every field.
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        this.id = in.readString();
        this.number = in.readString();
        this.title = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        dest.writeString(this.number);
        dest.writeString(this.title);
    }
}
