/*
 * Holds an episode's text fields and images. It is filled by Gson through the SerializedName keys,
 * by the copy constructor from the EPG model, or from a parcel. readFromParcel and writeToParcel
 * handle the same six fields in the same order, and that order is what keeps a parcel round trip
 * intact.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.episodes.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.Image;

/**
 * The episode of a VOD video or watch history item, from JSON, a parcel or an EPG episode.
 */
public class Episode implements ITPParcelable {

    public static final ParcelableCreator<Episode> CREATOR = new ParcelableCreator<>(Episode.class);

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("number")
    private String number;
    @SerializedName("genre")
    private String genre;
    @SerializedName("images")
    private Image images;

    public Episode() {
    }

    /**
     * Takes the EPG episode's description as text and its first image, merged into a VOD image.
     */
    public Episode(mobi.zennotix.android.medialaan.stievie.api.epg.models.Episode episode) {
        this.id = episode.getId();
        this.title = episode.getTitle();
        this.text = episode.getDescription();
        // For example, an EPG number 3 is stored as the text "3".
        this.number = String.valueOf(episode.getNumber());
        this.genre = episode.getGenre();

        // When the EPG image list is null or empty, images stays null. Otherwise only the first
        // image is merged into a fresh Image.
        if (!CollectionUtils.isEmpty(episode.getImages())) {
            this.images = new Image();
            this.images.merge(episode.getImages().get(0));
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getNumber() {
        return number;
    }

    public String getGenre() {
        // A null or empty genre is returned as "", but the field itself keeps null and is
        // parcelled that way.
        return TextUtils.isEmpty(genre) ? "" : genre;
    }

    public Image getImages() {
        return images;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. Any change in order
        // shifts values into the wrong fields.
        this.id = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.number = in.readString();
        this.genre = in.readString();
        // The Image class loader is needed to rebuild the nested parcelable. A null images written
        // by writeParcelable reads back as null.
        this.images = in.readParcelable(Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.number);
        dest.writeString(this.genre);
        dest.writeParcelable(this.images, flags);
    }
}
