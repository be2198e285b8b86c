/*
 * Represents one season from EPG data, with an id, a display label, a number and images, and
 * serves as a parcelable SeasonObject. Ordering is delegated to Season.compareTo, while equality
 * and hashing use only the raw id. getImages uses the same lazy EpgImage wrapping as the other EPG
 * models.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.epg.helpers.EpgImage;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models.Season;

public final class EpgSeason implements ITPParcelable, SeasonObject<EpgImage> {
    @SerializedName("id")
    private String id;
    @SerializedName("display")
    private String display;
    /**
     * This value is parceled but no getter here returns it; getNumber returns the display string
     * instead.
     */
    @SerializedName("number")
    private int number;

    @SerializedName("images")
    private List<Image> images;
    private List<EpgImage> epgImages;

    @Override
    public String getId() {
        if (TextUtils.isEmpty(id)) {
            return "";
        } else {
            return id;
        }
    }

    public String getDisplay() {
        if (TextUtils.isEmpty(display)) {
            return "";
        } else {
            return display;
        }
    }

    /**
     * Returns the raw display, so unlike getDisplay it may be null.
     */
    @Override
    public String getNumber() {
        return display;
    }

    /**
     * Builds one EpgImage from all raw images and caches it after the first call; later changes to
     * images are not picked up.
     */
    @Override
    public List<EpgImage> getImages() {
        if (epgImages == null) {
            epgImages = new ArrayList<>();
        }

        if (!CollectionUtils.isEmpty(images) && CollectionUtils.isEmpty(epgImages)) {
            epgImages.add(new EpgImage(images));
            return epgImages;
        }
        return epgImages;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EpgSeason) {
            EpgSeason other = (EpgSeason) o;

            return (this == other || TextUtils.equals(id, other.id));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads id, display, number and then both image lists, exactly as writeToParcel writes them;
     * the int sits between strings and lists, so reordering either method corrupts every field
     * after it.
     */
    @Override
    public void readFromParcel(Parcel in) {
        id = in.readString();
        display = in.readString();
        number = in.readInt();
        images = new ArrayList<Image>();
        in.readList(images, Image.class.getClassLoader());
        epgImages = new ArrayList<EpgImage>();
        in.readList(epgImages, EpgImage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(display);
        dest.writeInt(number);
        dest.writeList(images);
        dest.writeList(epgImages);
    }

    /**
     * Casts the argument to SeasonObject, so any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return Season.compareTo(this, (SeasonObject) o);
    }

    public static final ParcelableCreator<EpgSeason> CREATOR = new ParcelableCreator<>(EpgSeason.class);

}
