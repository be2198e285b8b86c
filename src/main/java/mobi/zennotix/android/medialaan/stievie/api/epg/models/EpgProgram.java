/*
 * Holds a program's id, title, age category and raw images as Gson parses them, and exposes them
 * as a favorite, image-list and program object. String getters turn null or empty into "", and
 * getImages lazily wraps the raw images into a cached EpgImage list with a single entry. Equality,
 * hashing and the parcel round trip work on the fields directly.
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
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageListObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ProgramObject;

public final class EpgProgram implements ITPParcelable, FavoriteObject, ImageListObject<EpgImage>, ProgramObject {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("ageCategory")
    private String ageCategory;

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

    @Override
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        } else {
            return title;
        }
    }

    public String getAgeCategory() {
        if (TextUtils.isEmpty(ageCategory)) {
            return "";
        } else {
            return ageCategory;
        }
    }

    /**
     * Builds the cache only when raw images exist and none are cached yet, so repeated calls share
     * one list; with no raw images it returns an empty list.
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

    /**
     * Returns the raw id, so unlike getId it can be null.
     */
    @Override
    public String getFavoritesId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the raw id, not getId, so a null id and an empty id are not equal here, although
     * getId returns "" for both.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof EpgProgram) {
            EpgProgram other = (EpgProgram) o;

            return (this == other || TextUtils.equals(id, other.id));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Must mirror writeToParcel's order: id, title, ageCategory, images, epgImages; both lists are
     * created fresh because readList appends.
     */
    @Override
    public void readFromParcel(Parcel in) {
        id = in.readString();
        title = in.readString();
        ageCategory = in.readString();
        images = new ArrayList<Image>();
        in.readList(images, Image.class.getClassLoader());
        epgImages = new ArrayList<EpgImage>();
        in.readList(epgImages, EpgImage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(ageCategory);
        dest.writeList(images);
        dest.writeList(epgImages);
    }

    public static final ParcelableCreator<EpgProgram> CREATOR = new ParcelableCreator<>(EpgProgram.class);

}
