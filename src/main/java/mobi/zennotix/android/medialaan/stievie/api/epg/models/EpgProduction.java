/*
 * Models one EPG production that Gson parses from JSON, restores from a Parcel or rebuilds from a
 * database Cursor, and exposes it as a favorite, trackable and video object. Identity goes through
 * getId, which prefers the explicit id and otherwise picks programId or episodeId from the type
 * string; tracking, favorites, equality, hashing and content values all depend on it. Raw Image
 * entries are wrapped lazily into a cached EpgImage list on the first getImages call. Interface
 * members for data this model lacks return fixed empty, null or zero values.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.EpgProductionType;
import mobi.zennotix.android.medialaan.stievie.api.epg.helpers.EpgImage;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models.Season;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public class EpgProduction implements ITPParcelable, FavoriteObject, TrackableVideoObject, VideoObject<EpgImage, Season>, CursorModel {
    /**
     * This field has no SerializedName, so Gson matches it by its field name; when it is empty,
     * getId derives the identity from type instead.
     */
    private String id;
    @SerializedName("programId")
    private String programId;
    @SerializedName("episodeId")
    private String episodeId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("channel")
    private String channel;
    @SerializedName("type")
    private String type;

    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("images")
    private List<Image> images;
    /**
     * getImages fills this cache from images, and it is parceled too, so a restored object keeps
     * the wrapped list.
     */
    private List<EpgImage> epgImages;

    /**
     * A non-empty id wins; otherwise PROGRAM yields programId and EPISODE yields episodeId, either
     * of which may be null. Example: id null, type "episode", episodeId "e5" gives "e5".
     */
    public String getId() {
        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        switch (getType()) {
            case PROGRAM:
                return programId;
            case EPISODE:
                return episodeId;
            default:
                return "";

        }

    }

    @Override
    public String getGaLabel() {
        return null;
    }

    @Override
    public String getReconcileId() {
        return null;
    }

    /**
     * Upper-cases with Locale.ROOT so "program" maps to PROGRAM on any device locale. A null type
     * throws NullPointerException, and a string matching no constant makes valueOf throw
     * IllegalArgumentException; both reach getId, equals and hashCode whenever id is empty.
     */
    public EpgProductionType getType() {
        return EpgProductionType.valueOf(type.toUpperCase(Locale.ROOT));
    }

    @Override
    public String getNicams() {
        return "";
    }

    @Override
    public String getGigyaTrackingId() {
        return getId();
    }

    @Override
    public long getBroadcastDate() {
        //does not have this information, ignore it
        return 0;
    }

    @Override
    public long getDuration() {
        //does not have this information, ignore it
        return 0;
    }

    @Override
    public long getBroadcastEndDate() {
        //doesn't have this information, ignore it
        return 0;
    }

    @Override
    public boolean isGeoblocked() {
        return false;
    }

    @Override
    public String getGenre() {
        return "";
    }

    @Override
    public String getOrigin() {
        return "";
    }

    @Override
    public String getSeasonId() {
        return "";
    }

    @Override
    public String getPlatform() {
        return null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one method
     * without the other misaligns every later field. Both image lists are created fresh because
     * readList appends into the list it is given.
     */
    @Override
    public void readFromParcel(Parcel in) {
        id = in.readString();
        programId = in.readString();
        episodeId = in.readString();
        title = in.readString();
        description = in.readString();
        channel = in.readString();
        images = new ArrayList<Image>();
        in.readList(images, Image.class.getClassLoader());
        epgImages = new ArrayList<EpgImage>();
        in.readList(epgImages, EpgImage.class.getClassLoader());
        type = in.readString();
        tags = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(programId);
        dest.writeString(episodeId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(channel);
        dest.writeList(images);
        dest.writeList(epgImages);
        dest.writeString(type);
        dest.writeStringList(tags);
    }

    /**
     * Wraps the whole raw list into one EpgImage only when raw images exist and the cache is
     * empty, so repeated calls return the same list. Later edits to images are not reflected once
     * the cache holds an entry. With no raw images it returns an empty, non-null list.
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

    public List<String> getTags() {
        return tags;
    }

    @Override
    public List<Season> getSeasons() {
        // not implemented for EPG objects
        return null;
    }

    /**
     * Traced cases: programId "p7" gives "p7"; programId empty, type "program" and id "abc" gives
     * "abc"; programId empty and type "episode" gives "". With both id and programId empty, the
     * PROGRAM branch returns that empty or null programId through getId.
     */
    @Override
    public String getParentSeriesOID() {
        if(TextUtils.isEmpty(programId)) {
            //In case of a Program object, we have an empty programId.
            if(getType() == EpgProductionType.PROGRAM) {
                return getId();
            } else{
                return "";
            }
        } else{
            return programId;
        }
    }

    @Override
    public String getSeason() {
        return "";
    }

    @Override
    public String getProgramName() {
        if (TextUtils.isEmpty(title)) {
            return "";
        } else {
            return title;
        }
    }

    @Override
    public String getTrackingId() {
        return getId();
    }

    @Override
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        } else {
            return title;
        }
    }

    @Override
    public String getDescription() {
        if (TextUtils.isEmpty(description)) {
            return "";
        } else {
            return description;
        }
    }

    @Override
    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            return "";
        } else {
            return channel;
        }
    }

    /**
     * This method and getProgramOID both return the episodeId value through getEpisodeNumber, with
     * null or empty turned into "".
     */
    @Override
    public String getEpisodeId() {
        return getEpisodeNumber();
    }

    @Override
    public String getEpisodeNumber() {
        if (TextUtils.isEmpty(episodeId)) {
            return "";
        } else {
            return episodeId;
        }
    }

    @Override
    public String getProgramOID() {
        return getEpisodeNumber();
    }

    /**
     * The broadcast date getters here return zero, so no date-based status can be derived.
     */
    @Override
    public Status getStatus() {
        //does not have this information, ignore it
        return Status.NOT_YET_AIRED;
    }

    /**
     * Fills only id, title, description, channel, images and type, so programId, episodeId and
     * tags keep their current values. The images come back from a JSON string column through
     * JsonUtils.
     */
    @Override
    public void constructFromCursor(Cursor cursor) {
        this.id = CursorUtils.getString(cursor, "id", "productions");
        this.title = CursorUtils.getString(cursor, "title", "productions");
        this.description = CursorUtils.getString(cursor, "description", "productions");
        this.channel = CursorUtils.getString(cursor, "channel", "productions");
        this.images = JsonUtils.fromJsonList(CursorUtils.getString(cursor, "images", "productions"), Image.class);
        this.type = CursorUtils.getString(cursor, "type", "productions");
    }


    /**
     * Stores the resolved getId rather than the raw id, so a row written from an object that had
     * only programId or episodeId reads back with id set. Images are serialised to JSON to fit one
     * column, matching constructFromCursor.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("id", this.getId());
        cv.put("title", this.title);
        cv.put("description", this.description);
        cv.put("channel", this.channel);
        cv.put("images", JsonUtils.toJson(this.images));
        cv.put("type", this.type);

        return cv;
    }

    @Override
    public String getFavoritesId() {
        return getId();
    }

    /**
     * Hashes the same resolved id that equals compares, which keeps the two consistent; a null
     * resolved id hashes to 0.
     */
    @Override
    public int hashCode() {
        String resolvedId = getId();
        return resolvedId == null ? 0 : resolvedId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EpgProduction) {
            EpgProduction other = (EpgProduction) o;

            // TextUtils.equals treats two null ids as equal, so two objects without any resolvable
            // id compare equal.
            return (this == other || TextUtils.equals(getId(), other.getId()));
        } else {
            return false;
        }
    }

    public static final ParcelableCreator<EpgProduction> CREATOR = new ParcelableCreator<>(EpgProduction.class);

}
