/*
 * Carries one episode's EPG details as Gson parses them: ids, display label, number, texts, tags,
 * images and vodId. String getters turn null or empty into "", getTags never returns null, and
 * getImages lazily wraps the raw images into a cached EpgImage list. Parceling writes every field
 * in a fixed order and writes null lists as empty ones, so a restored episode has non-null lists
 * throughout.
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
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageListObject;

public final class Episode implements ITPParcelable, ImageListObject<EpgImage> {
    @SerializedName("id")
    private String id;

    @SerializedName("display")
    private String display;

    @SerializedName("number")
    private int number;

    @SerializedName("title")
    private String title;

    @SerializedName("genre")
    private String genre;

    @SerializedName("ageCategory")
    private String ageCategory;

    @SerializedName("summary")
    private String summary;

    @SerializedName("description")
    private String description;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("tags")
    private List<String> tags;

    @SerializedName("images")
    private List<Image> images;
    private List<EpgImage> epgImages;

    @SerializedName("vodId")
    private String vodId;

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

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        } else {
            return title;
        }
    }

    public String getGenre() {
        if (TextUtils.isEmpty(genre)) {
            return "";
        } else {
            return genre;
        }
    }

    public String getAgeCategory() {
        if (TextUtils.isEmpty(ageCategory)) {
            return "";
        } else {
            return ageCategory;
        }
    }

    public String getSummary() {
        if (TextUtils.isEmpty(summary)) {
            return "";
        } else {
            return summary;
        }
    }

    public String getDescription() {
        if (TextUtils.isEmpty(description)) {
            return "";
        } else {
            return description;
        }
    }

    public String getSubtitle() {
        if (TextUtils.isEmpty(subtitle)) {
            return "";
        } else {
            return subtitle;
        }
    }

    /**
     * When tags is null, each call returns a new empty list that is not stored, so adding to it
     * does not change the episode.
     */
    public List<String> getTags() {
        return tags == null ? new ArrayList<String>() : tags;
    }

    /**
     * Wraps all raw images into one EpgImage only while the cache is empty; after that the same
     * list is returned even if images change.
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

    public String getVodId() {
        if (TextUtils.isEmpty(vodId)) {
            return "";
        } else {
            return vodId;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality and hashCode use only the raw id: two episodes with null ids are equal, but null
     * and "" are not.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Episode) {
            Episode other = (Episode) o;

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
     * The field order must match writeToParcel exactly, including the int number after display.
     * Tags are strings, which Parcel reads without a custom class loader, so null is passed.
     */
    @Override
    public void readFromParcel(Parcel in) {
        id = in.readString();
        display = in.readString();
        number = in.readInt();
        title = in.readString();
        genre = in.readString();
        ageCategory = in.readString();
        summary = in.readString();
        description = in.readString();
        subtitle = in.readString();
        tags = new ArrayList<String>();
        in.readList(tags, null);
        images = new ArrayList<Image>();
        in.readList(images, Image.class.getClassLoader());
        epgImages = new ArrayList<>();
        in.readList(epgImages, EpgImage.class.getClassLoader());
        vodId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(display);
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(genre);
        dest.writeString(ageCategory);
        dest.writeString(summary);
        dest.writeString(description);
        dest.writeString(subtitle);
        // Null lists are written as empty ones, so the restored episode has empty lists where the
        // original had none.
        dest.writeList(tags == null ? new ArrayList<String>() : tags);
        dest.writeList(images == null ? new ArrayList<Image>() : images);
        dest.writeList(epgImages == null ? new ArrayList<EpgImage>() : epgImages);
        dest.writeString(vodId);
    }

    public static final ParcelableCreator<Episode> CREATOR = new ParcelableCreator<>(Episode.class);

}
