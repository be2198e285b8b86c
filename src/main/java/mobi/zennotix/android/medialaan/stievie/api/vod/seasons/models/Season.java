/*
 * Holds one season of a program: Gson fills it from JSON by the annotated keys, it can be passed
 * through an Android Parcel, and it can also be built from an EpgSeason. Equality and the hash
 * depend only on the id, while ordering goes through the static compareTo, which sorts by season
 * number. The single Image field is exposed through the SeasonObject interface as a list of zero
 * or one images.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgSeason;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.Image;

public class Season implements ITPParcelable, SeasonObject<Image> {

    public static final ParcelableCreator<Season> CREATOR = new ParcelableCreator<>(Season.class);

    @SerializedName("id")
    private String id;

    @SerializedName("number")
    private String number;

    @SerializedName("title")
    private String title;

    /**
     * Holds a single Image even though the JSON key is plural; getImages wraps it in a list.
     */
    @SerializedName("images")
    private Image images;

    public Season() {

    }

    public Season(String id, String number, String title, Image image) {
        this.id = id;
        this.number = number;
        this.title = title;
        this.images = image;
    }

    /**
     * The EPG display text becomes the title, and only the first EPG image is merged into this
     * season's image.
     */
    public Season(EpgSeason epgSeason) {
        this.id = epgSeason.getId();
        this.number = epgSeason.getNumber();
        this.title = epgSeason.getDisplay();

        mapImageObject(epgSeason.getImages());
    }

    @Override
    public String getId() {
        // Null and empty ids both come back as "", so callers never get null here; getTitle has no
        // such guard.
        if (TextUtils.isEmpty(id)) {
            return "";
        } else {
            return id;
        }
    }

    @Override
    public String getNumber() {
        if (TextUtils.isEmpty(number)) {
            return "";
        } else {
            return number;
        }
    }

    @Override
    public List<Image> getImages() {
        // A new list is built on each call, so adding to it does not change this season.
        List<Image> images = new ArrayList<>();
        if (this.images != null) {
            images.add(this.images);
        }
        return images;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        int result = 37;
        // Only the id is hashed, matching equals; every season without an id hashes to 37.
        return result + (id == null ? 0 : id.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Season)) {
            return false;
        }

        Season season = (Season) o;

        // TextUtils.equals treats two null ids as equal, so two seasons without an id compare
        // equal.
        return this == season || TextUtils.equals(id, season.id);
    }

    @Override
    public void readFromParcel(Parcel source) {
        // Fields must be read in the same order writeToParcel writes them: id, number, title,
        // images.
        this.id = source.readString();
        this.number = source.readString();
        this.title = source.readString();
        this.images = source.readParcelable(Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.number);
        dest.writeString(this.title);
        dest.writeParcelable(this.images, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Object comparable) {
        // Throws ClassCastException if the argument is not a SeasonObject.
        return compareTo(this, (SeasonObject) comparable);
    }

    /**
     * Merges only the first image object, into the image this season has or a new one. A null or
     * empty list does nothing.
     */
    public <I extends ImageObject> void mapImageObject(List<I> imageObjects) {
        if (!CollectionUtils.isEmpty(imageObjects)) {
            if (this.images == null) {
                this.images = new Image();
            }
            this.images.merge(imageObjects.get(0));
        }
    }

    public static int compareTo(SeasonObject o1, SeasonObject o2) {
        // Other SeasonObject implementations may return null, so null is turned into "" before
        // parsing.
        String seasonNumber1 = o1.getNumber() == null ? "" : o1.getNumber();
        String seasonNumber2 = o2.getNumber() == null ? "" : o2.getNumber();

        try {
            // Both numbers must parse for a numeric order, for example "2" before "10" even though
            // "10" sorts first as text.
            return Integer.valueOf(Integer.parseInt(seasonNumber1)).compareTo(Integer.parseInt(seasonNumber2));
        } catch (NumberFormatException e) {
            // Any non-numeric number, including "", falls back to string order; for example "2"
            // against "S1" compares '2' (50) with 'S' (83) and returns a negative value.
            return seasonNumber1.compareTo(seasonNumber2);
        }
    }
}
