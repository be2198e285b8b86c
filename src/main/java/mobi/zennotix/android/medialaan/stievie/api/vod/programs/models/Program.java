/*
 * Holds one VOD program (id, title, channel, a single image, optional seasons and a nicam string)
 * and converts it between several forms: Gson JSON by the annotated names, an Android Parcel, a
 * "programs" database row read from a Cursor and written as ContentValues, and EPG program or
 * broadcast objects. The single Image is kept as JSON text in the images column and rebuilt
 * through JsonUtils when read back. Most string getters return an empty string instead of null, so
 * callers such as findByChannelId can compare without null checks.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.programs.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.helpers.EpgImage;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProgram;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgSeason;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ProgramObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models.Season;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.Image;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public class Program implements ITPParcelable, FavoriteObject, ProgramObject, VideoObject<Image, Season>, CursorModel {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("channel")
    private String channel;
    @SerializedName("images")
    private Image images;
    /**
     * Filled only by JSON, the EpgBroadcast constructor or setSeasons; the Parcel and Cursor round
     * trips leave it untouched.
     */
    private List<Season> seasons;
    @SerializedName("nicam")
    private String nicams;

    public Program() {
    }

    /**
     * The program of a VOD video made from an EPG program: id, title and its first image.
     */
    public Program(EpgProgram program) {
        this.id = program.getId();
        this.title = program.getTitle();
        // An Image is created only when the EPG program carries at least one image, otherwise
        // images stays null.
        mergeImages(program);
    }

    public Program(EpgBroadcast broadcast) {
        this.id = broadcast.getProgram().getId();
        this.title = broadcast.getProgram().getTitle();
        this.channel = broadcast.getChannel();
        mergeImages(broadcast.getProgram());

        // A full season list wins; only without one does a non-empty single season string give a
        // one-element list, and with neither, seasons stays null, so getSeasons yields an empty
        // list. A broadcast with 3 EpgSeasons gives 3 Seasons.
        if (!CollectionUtils.isEmpty(broadcast.getSeasons())) {
            seasons = new ArrayList<>(broadcast.getSeasons().size());
            for (EpgSeason epgSeason : broadcast.getSeasons()) {
                seasons.add(new Season(epgSeason));
            }
        } else if (!TextUtils.isEmpty(broadcast.getSeason())) {
            seasons = new ArrayList<>(1);
            seasons.add(new Season(broadcast.getSeasonObject()));
        }

        this.nicams = broadcast.getNicams();
    }

    @Override
    public String getId() {
        return !TextUtils.isEmpty(id) ? id : "";
    }

    @Override
    public String getTitle() {
        return !TextUtils.isEmpty(title) ? title : "";
    }

    @Override
    public String getChannel() {
        return !TextUtils.isEmpty(channel) ? channel : "";
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which stays consistent with equals because equal programs share an
        // id; the same id on two channels lands in one bucket but the two objects are not equal.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o instanceof Program) {
            Program program = (Program) o;
            // && binds tighter than ||, so identity short-circuits and otherwise id and channel
            // must both match; TextUtils.equals treats two nulls as equal.
            isEqual = this == program || TextUtils.equals(id, program.id) && TextUtils.equals(channel, program.channel);
        }

        return isEqual;
    }

    /*
     * ITPParcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Must read in the same order writeToParcel writes: id, title, channel, then the image.
        this.id = in.readString();
        this.title = in.readString();
        this.channel = in.readString();
        this.images = in.readParcelable(Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.channel);
        dest.writeParcelable(this.images, flags);
    }

    @SuppressWarnings("unused")
    public static final ParcelableCreator<Program> CREATOR = new ParcelableCreator<>(Program.class);

    /*
     * CursorModel
     */
    @Override
    public void constructFromCursor(Cursor cursor) {
        // Reads back the four columns getContentValues writes.
        id = CursorUtils.getString(cursor, "id", "programs");
        title = CursorUtils.getString(cursor, "title", "programs");
        channel = CursorUtils.getString(cursor, "channel", "programs");

        String imageStr = CursorUtils.getString(cursor, "images", "programs");
        // The column holds the Image as JSON text, as written by getContentValues.
        images = JsonUtils.fromJson(imageStr, Image.class);
    }

    /*
     * ProgramObject
     */
    @Override
    public String getProgramOID() {
        // stubbed
        return "";
    }

    @Override
    public String getProgramName() {
        return !TextUtils.isEmpty(title) ? title : "";
    }

    @Override
    public String getDescription() {
        // stubbed
        return "";
    }

    @Override
    public long getDuration() {
        // stubbed
        return 0;
    }

    @Override
    public long getBroadcastDate() {
        // stubbed
        return 0;
    }

    @Override
    public long getBroadcastEndDate() {
        // stubbed
        return 0;
    }

    @Override
    public String getGenre() {
        // stubbed
        return "";
    }

    @Override
    public String getParentSeriesOID() {
        return !TextUtils.isEmpty(id) ? id : "";
    }

    @Override
    public Status getStatus() {
        // stubbed
        return null;
    }

    @Override
    public boolean isGeoblocked() {
        // stubbed
        return false;
    }

    @Override
    public String getEpisodeId() {
        // stubbed
        return "";
    }

    @Override
    public String getEpisodeNumber() {
        // stubbed
        return "";
    }

    @Override
    public String getSeason() {
        // stubbed
        return "";
    }

    @Override
    public String getSeasonId() {
        // stubbed
        return "";
    }

    @Override
    public List<Season> getSeasons() {
        // A null list yields a fresh empty list, so items added to it are not kept on the program.
        return seasons == null ? new ArrayList<Season>() : seasons;
    }

    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }

    @Override
    public String getNicams() {
        return nicams;
    }

    @Override
    public List<Image> getImages() {
        // Wraps the single image in a list of zero or one element.
        List<Image> results = new ArrayList<>();

        if (images != null) {
            results.add(images);
        }

        return results;
    }

    /*
     * FavoriteObject
     */
    @Override
    public String getFavoritesId() {
        return !TextUtils.isEmpty(id) ? id : "";
    }

    public void mergeImages(EpgProgram program) {
        // Only the first EPG image is used; a null or empty list leaves images untouched.
        EpgImage epgImage = CollectionUtils.isEmpty(program.getImages()) ? null : program.getImages().get(0);

        if (epgImage != null) {
            // An existing Image is kept and the EPG image is passed to its merge rather than
            // replacing it.
            if (this.images == null) {
                this.images = new Image();
            }

            images.merge(epgImage);
        }
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", this.id);
        cv.put("title", this.title);
        cv.put("channel", this.channel);
        // Stored as JSON so constructFromCursor can rebuild the Image from the same column.
        cv.put("images", JsonUtils.toJson(images));

        return cv;
    }

    public static List<Program> findByChannelId(List<Program> input, String channelId) {
        List<Program> programs = new ArrayList<>();

        if (!CollectionUtils.isEmpty(input)) {
            for (Program program : input) {
                // getChannel never returns null, so this cannot throw; the match ignores case, and
                // a null channelId matches nothing.
                if (program.getChannel().equalsIgnoreCase(channelId)) {
                    programs.add(program);
                }
            }
        }

        return programs;
    }
}
