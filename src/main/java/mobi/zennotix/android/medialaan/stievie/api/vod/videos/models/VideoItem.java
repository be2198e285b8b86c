/*
 * Models one on-demand video and moves it between three forms: JSON through the Gson field names,
 * an Android Parcel through readFromParcel and writeToParcel, and a database row through
 * constructFromCursor and getContentValues. An item can start from an EPG broadcast and is then
 * filled in by the two merge methods with playback data: stream URL, DRM asset id, ad id, cue
 * points and resume offset. Watch progress lives in progressMilliSeconds and progressPercentage,
 * which setProgressMilliSeconds keeps in step, with -1 meaning unknown. Most interface getters
 * turn a missing or empty value into "" so callers need no null checks.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.videos.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.DrmVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FreeWheelVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.live.results.NearLiveResult;
import mobi.zennotix.android.medialaan.stievie.api.vod.episodes.models.Episode;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.models.Program;
import mobi.zennotix.android.medialaan.stievie.api.vod.seasons.models.Season;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;

public class VideoItem implements ITPParcelable, DrmVideoObject, FavoriteObject, FreeWheelVideoObject, PlayableVideoObject, TrackableVideoObject,
        VideoObject<Image, Season>, WatchHistoryObject, CursorModel {

    public static final ParcelableCreator<VideoItem> CREATOR = new ParcelableCreator<>(VideoItem.class);
    /**
     * Converts the database marker from seconds to milliseconds and converts the watch position
     * back to whole seconds.
     */
    private static final long SECOND_IN_MILLIS = 1000L;
    @SerializedName("id")
    private String id;
    @SerializedName("program")
    private Program program;
    @SerializedName("season")
    private Season season;
    @SerializedName("episode")
    private Episode episode;
    @SerializedName("channel")
    private String channel;
    @SerializedName("durationMillis")
    private long durationMillis;
    @SerializedName("origin")
    private String origin;
    @SerializedName("broadcastDate")
    private String broadcastDate;
    @SerializedName("publication")
    private Publication publication;
    @SerializedName("reconcileKeys")
    private List<String> reconcileKeys;
    @SerializedName("cuePoints")
    private List<Integer> cuePoints;
    @SerializedName("freewheel")
    private FreeWheelId freewheel;
    @SerializedName("geoblock")
    private boolean geoblocked;
    @SerializedName("platform")
    private String platform;
    @SerializedName("nicam")
    private String nicams;
    /**
     * Filled by the merge methods, not by the broadcast constructor; the short JSON keys q, t, r
     * and s name the playback and progress fields.
     */
    @SerializedName("q")
    private String url;
    @SerializedName("t")
    private String drmAssetId;
    /**
     * -1 means no progress is known, and the watch-history getters report -1 for any value that is
     * not above zero.
     */
    @SerializedName("r")
    private int progressPercentage = -1;
    @SerializedName("s")
    private long progressMilliSeconds = -1;

    public VideoItem() {
    }

    /**
     * Copies program, season and episode into this package's model types only when the broadcast
     * has them, so those fields can stay null. The empty publication and the empty reconcile-key
     * list make getPublicationEnd return 0 and getReconcileId return "". The url, DRM asset id and
     * progress fields keep their defaults until a merge runs.
     */
    public VideoItem(EpgBroadcast broadcast) {
        id = broadcast.getId();

        if (broadcast.getProgram() != null) {
            program = new Program(broadcast.getProgram());
        }

        if (broadcast.getSeasonObject() != null) {
            season = new Season(broadcast.getSeasonObject());
        }

        if (broadcast.getEpisode() != null) {
            episode = new Episode(broadcast.getEpisode());
        }

        channel = broadcast.getChannel();
        durationMillis = broadcast.getDuration();
        origin = broadcast.getOrigin();
        // Kept as an ISO string, the same form the JSON gives, so getBroadcastDate can parse
        // either source the same way.
        broadcastDate = IsoDateParser.formatIso(broadcast.getBroadcastDate());
        publication = new Publication();
        reconcileKeys = new ArrayList<>(0);
        cuePoints = broadcast.getCuePoints();
        // The FreeWheel holder is always created here, even when the broadcast gives it no id.
        freewheel = new FreeWheelId(broadcast.getFreeWheelId());
        geoblocked = broadcast.isGeoblocked();
        platform = broadcast.getPlatform();
        nicams = broadcast.getNicams();
    }

    public String getId() {
        return id;
    }

    public Program getProgram() {
        return program;
    }

    @Override
    public String getChannel() {
        return TextUtils.isEmpty(channel) ? "" : channel;

    }

    public Episode getEpisode() {
        return episode;
    }

    @Override
    public String getOrigin() {
        return TextUtils.isEmpty(origin) ? "" : origin;
    }

    public String getBroadcastDateObject() {
        return TextUtils.isEmpty(broadcastDate) ? "" : broadcastDate;
    }

    public Publication getPublication() {
        return publication;
    }

    public List<String> getReconcileKeys() {
        return reconcileKeys;
    }

    public FreeWheelId getFreewheel() {
        return freewheel;
    }

    /**
     * Returns 0 when there is no publication or its end is empty; otherwise it returns the parsed
     * ISO end time.
     */
    public long getPublicationEnd() {
        if (publication != null && !TextUtils.isEmpty(publication.end)) {
            return IsoDateParser.parseIso(publication.end);
        }
        return 0;
    }

    @Override
    public String getPlatform() {
        return TextUtils.isEmpty(platform) ? "" : platform;
    }

    /**
     * A duration of zero or less falls back to this item's own duration. For example, 30,000 ms of
     * 120,000 ms gives a position of 30,000 and 25 percent. With a position but a duration of
     * zero, the position is kept and the percentage is -1. A position of zero or less, or a
     * negative duration, resets both fields to -1.
     */
    public void setProgressMilliSeconds(long millis, long durationMilliSeconds) {
        if (durationMilliSeconds <= 0) {
            durationMilliSeconds = getDuration();
        }

        if (millis > 0 && durationMilliSeconds > 0) {
            progressMilliSeconds = millis;
            // Multiplying by 100.0 first does the division in floating point, and floor rounds
            // down, so 59,999 of 120,000 ms gives 49, not 50.
            progressPercentage = (int) Math.floor(100.0 * millis / durationMilliSeconds);
        } else if (millis > 0 && durationMilliSeconds == 0) {
            progressMilliSeconds = millis;
            progressPercentage = -1;
        } else {
            progressMilliSeconds = -1;
            progressPercentage = -1;
        }
    }

    /**
     * Uses only the id, which equals also compares, so equal items always share a hash.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof VideoItem) {
            VideoItem other = (VideoItem) o;
            // Two items with the same id count as different when their watch positions differ;
            // with no progress, both positions read as -1 and match.
            return (this == other) ||
                    (TextUtils.equals(id, other.id) && getWatchHistoryPosition() == other.getWatchHistoryPosition());
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any field added, dropped or
     * moved must change both methods in the same way. The two lists always come back non-null,
     * because the writer puts empty lists in place of nulls.
     */
    @Override
    public void readFromParcel(Parcel in) {
        id = in.readString();
        program = in.readParcelable(Program.class.getClassLoader());
        season = in.readParcelable(Season.class.getClassLoader());
        episode = in.readParcelable(Episode.class.getClassLoader());
        channel = in.readString();
        durationMillis = in.readLong();
        origin = in.readString();
        broadcastDate = in.readString();
        publication = in.readParcelable(Publication.class.getClassLoader());

        cuePoints = new ArrayList<>();
        in.readList(cuePoints, null);

        reconcileKeys = new ArrayList<>();
        in.readList(reconcileKeys, null);

        freewheel = in.readParcelable(FreeWheelId.class.getClassLoader());
        // Booleans go through the parcel as 1 or 0.
        geoblocked = in.readInt() == 1;
        platform = in.readString();
        progressMilliSeconds = in.readLong();
        progressPercentage = in.readInt();
        url = in.readString();
        drmAssetId = in.readString();
        nicams = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(program, flags);
        dest.writeParcelable(season, flags);
        dest.writeParcelable(episode, flags);
        dest.writeString(channel);
        dest.writeLong(durationMillis);
        dest.writeString(origin);
        dest.writeString(broadcastDate);
        dest.writeParcelable(publication, flags);
        // Writes an empty list in place of null, so the reader always finds a list to read.
        dest.writeList(cuePoints == null ? new ArrayList<Integer>() : cuePoints);
        dest.writeList(reconcileKeys == null ? new ArrayList<String>() : reconcileKeys);
        dest.writeParcelable(freewheel, flags);
        dest.writeInt(geoblocked ? 1 : 0);
        dest.writeString(platform);
        dest.writeLong(progressMilliSeconds);
        dest.writeInt(progressPercentage);
        dest.writeString(url);
        dest.writeString(drmAssetId);
        dest.writeString(nicams);
    }

    /**
     * Most columns are read with the "vod" qualifier, and nested objects and lists are stored as
     * JSON text and parsed back. The url, DRM asset id and nicam fields are not read here and keep
     * whatever values they had. Progress is rebuilt from the marker in seconds, so a marker of 75
     * with duration_millis 300,000 gives 75,000 ms and 25 percent.
     */
    @Override
    public void constructFromCursor(Cursor cursor) {
        id = CursorUtils.getString(cursor, "vod_id", "vod");
        program = JsonUtils.fromJson(CursorUtils.getString(cursor, "program", "vod"), Program.class);
        season = JsonUtils.fromJson(CursorUtils.getString(cursor, "season", "vod"), Season.class);
        episode = JsonUtils.fromJson(CursorUtils.getString(cursor, "episode", "vod"), Episode.class);
        channel = CursorUtils.getString(cursor, "channel", "vod");
        durationMillis = CursorUtils.getLong(cursor, "duration", "vod");
        origin = CursorUtils.getString(cursor, "origin", "vod");
        broadcastDate = CursorUtils.getString(cursor, "broadcastdate", "vod");
        publication = JsonUtils.fromJson(CursorUtils.getString(cursor, "publication", "vod"), Publication.class);
        reconcileKeys = JsonUtils.fromJsonList(CursorUtils.getString(cursor, "reconcilekeys", "vod"), String.class);
        cuePoints = JsonUtils.fromJsonList(CursorUtils.getString(cursor, "cuepoints", "vod"), Integer.class);
        freewheel = JsonUtils.fromJson(CursorUtils.getString(cursor, "freewheel", "vod"), FreeWheelId.class);
        geoblocked = CursorUtils.getBoolean(cursor, "geoblock");
        platform = CursorUtils.getString(cursor, "platform");
        // the stored marker is in seconds
        setProgressMilliSeconds(CursorUtils.getLong(cursor, "marker") * SECOND_IN_MILLIS, CursorUtils.getLong(cursor, "duration_millis"));
    }

    /**
     * Writes the same columns constructFromCursor reads, plus program_id, season_number, season_id
     * and episode_id taken from the nested objects. Progress, url, DRM asset id and nicams are not
     * written.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("vod_id", id);
        values.put("program", JsonUtils.toJson(program));
        // A missing object or id is stored as "" rather than null; for example, an item with no
        // season gets season_number and season_id of "".
        values.put("program_id", program != null && program.getId() != null ? program.getId() : "");
        values.put("season", JsonUtils.toJson(season));
        values.put("season_number", season != null && season.getNumber() != null ? season.getNumber() : "");
        values.put("season_id", season != null && season.getId() != null ? season.getId() : "");
        values.put("episode", JsonUtils.toJson(episode));
        values.put("episode_id", episode != null && episode.getId() != null ? episode.getId() : "");
        values.put("channel", channel);
        values.put("duration", durationMillis);
        values.put("origin", origin);
        values.put("broadcastdate", broadcastDate);
        values.put("publication", JsonUtils.toJson(publication));
        values.put("reconcilekeys", JsonUtils.toJson(reconcileKeys));
        values.put("cuepoints", JsonUtils.toJson(cuePoints));
        values.put("freewheel", JsonUtils.toJson(freewheel));
        values.put("geoblock", geoblocked);
        values.put("platform", platform);

        return values;
    }

    @Override
    public String getDrmAssetId() {
        return drmAssetId != null ? drmAssetId : "";
    }

    @Override
    public String getFavoritesId() {
        // Prefers the program id and falls back to the episode id, because getProgramOID returns
        // the episode's id.
        return TextUtils.isEmpty(getParentSeriesOID()) ? getProgramOID() : getParentSeriesOID();
    }

    @Override
    public String getFreeWheelId() {
        // Returns "" only when the holder is missing; a holder whose id is null yields null.
        return freewheel != null ? freewheel.id : "";
    }

    @Override
    public List<Integer> getCuePoints() {
        return cuePoints;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Builds the trimmed program title, then adds " - " and the trimmed episode title when there
     * is one. For example, "News " with the episode title " Part 1" gives "News - Part 1", and
     * with no program title it gives " - Part 1" trimmed only on each side of the separator.
     */
    @Override
    public String getGaLabel() {
        StringBuilder builder = new StringBuilder(getProgramName().trim());

        if (episode != null && !TextUtils.isEmpty(episode.getTitle())) {
            builder.append(" - ").append(this.episode.getTitle().trim());
        }

        return builder.toString();
    }

    @Override
    public String getReconcileId() {
        // Uses only the first reconcile key, or "" when the list is null or empty.
        return !CollectionUtils.isEmpty(reconcileKeys) ? reconcileKeys.get(0) : "";
    }

    @Override
    public String getTrackingId() {
        return id;
    }

    @Override
    public String getParentSeriesOID() {
        if (program != null && !TextUtils.isEmpty(program.getId())) {
            return program.getId();
        }
        return "";
    }

    @Override
    public String getProgramName() {
        if (program != null && !TextUtils.isEmpty(program.getTitle())) {
            return program.getTitle();
        }
        return "";
    }

    @Override
    public String getTitle() {
        // The program title wins, and the episode title is used only when the program title is
        // empty, so this can return null when the episode title is null.
        String programName = getProgramName();
        String episodeName = episode != null ? episode.getTitle() : "";

        return TextUtils.isEmpty(programName) ? episodeName : programName;
    }

    @Override
    public String getDescription() {
        if (episode != null && !TextUtils.isEmpty(episode.getText())) {
            return episode.getText();
        }
        return "";
    }

    @Override
    public String getSeason() {
        if (season != null && !TextUtils.isEmpty(season.getNumber())) {
            return season.getNumber();
        }
        return "";
    }

    @Override
    public List<Season> getSeasons() {
        // Always returns a new empty list and ignores the season field.
        return new ArrayList<>();
    }

    @Override
    public String getEpisodeNumber() {
        if (episode != null && !TextUtils.isEmpty(episode.getNumber())) {
            return episode.getNumber();
        }
        return "";
    }

    @Override
    public String getEpisodeId() {
        // Unlike getProgramOID, this passes through an episode id that is null or empty unchanged.
        if (episode != null) {
            return episode.getId();
        }
        return "";
    }

    @Override
    public String getProgramOID() {
        if (episode != null && !TextUtils.isEmpty(episode.getId())) {
            return episode.getId();
        }
        return "";
    }

    @Override
    public long getBroadcastDate() {
        // Parses the stored ISO string on every call; getBroadcastEndDate adds the duration, so a
        // duration of 1,800,000 ms ends 30 minutes after the start.
        return IsoDateParser.parseIso(broadcastDate);
    }

    @Override
    public long getBroadcastEndDate() {
        return getBroadcastDate() + durationMillis;
    }

    @Override
    public Status getStatus() {
        return Status.get(this);
    }

    @Override
    public long getDuration() {
        return durationMillis;
    }

    @Override
    public List<Image> getImages() {
        // The list holds at most the episode's single image, and an empty list otherwise.
        if (episode != null && episode.getImages() != null) {
            List<Image> list = new ArrayList<>();
            list.add(episode.getImages());
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public boolean isGeoblocked() {
        return geoblocked;
    }

    @Override
    public String getGenre() {
        if (episode == null) {
            return "";
        }

        // May still return null when the episode has no genre.
        return episode.getGenre();
    }

    @Override
    public String getSeasonId() {
        if (season == null) {
            return "";
        }

        return season.getId();
    }

    @Override
    public String getNicams() {
        return nicams;
    }

    @Override
    public String getGigyaTrackingId() {
        return id;
    }

    @Override
    public String getWatchHistoryId() {
        return getId();
    }

    @Override
    public int getWatchHistoryProgress() {
        // A progress of 0 percent is reported as -1, the same as unknown.
        if (progressPercentage > 0) {
            return progressPercentage;
        }
        return -1;
    }

    @Override
    public long getWatchHistoryPosition() {
        if (progressMilliSeconds > 0) {
            return progressMilliSeconds;
        }
        return -1;
    }

    @Override
    public int getWatchHistoryPositionSeconds() {
        // Integer division drops the fraction, so 61,500 ms gives 61 seconds, while -1 passes
        // through unchanged.
        long millis = getWatchHistoryPosition();
        if (millis != -1) {
            return (int) (millis / SECOND_IN_MILLIS);
        } else {
            return -1;
        }
    }

    /**
     * The asset id is set first because the URL choice reads it. The DASH URL is used only when
     * both the asset id and the DASH URL are non-empty; otherwise the HLS encrypted URL is taken.
     * The server's offset replaces progress only when no progress is known yet, so a saved
     * position is never overwritten.
     */
    public void merge(WatchVideoData watchVideoData) {
        if (watchVideoData != null) {
            drmAssetId = watchVideoData.getDashCenc() != null ? watchVideoData.getDashCenc().getAssetId() : "";

            url = !TextUtils.isEmpty(drmAssetId) && !TextUtils.isEmpty(watchVideoData.getDashCenc().getUrl()) ? watchVideoData.getDashCenc().getUrl() : watchVideoData.getHlsEncrypted().getUrl();

            if (progressMilliSeconds <= 0 && watchVideoData.getPlaybackOffset() > 0) {
                setProgressMilliSeconds(watchVideoData.getPlaybackOffsetInMillis(), getDuration());
            }
        }
    }

    /**
     * Creates an empty FreeWheel holder when none exists, so setId has a target. The URL,
     * FreeWheel id and cue points are replaced every time, even with values from the response that
     * are null. The offset follows the same rule as the other merge and applies only when there is
     * no progress yet.
     */
    public void merge(NearLiveResult.NearLiveResponse response) {
        if (response != null) {
            if (freewheel == null) {
                freewheel = new FreeWheelId("");
            }

            url = response.getHlsAesLinear();
            freewheel.setId(response.getFreeWheelId());
            cuePoints = response.getCuePoints();

            if (progressMilliSeconds <= 0 && response.getPlaybackOffset() > 0) {
                setProgressMilliSeconds(response.getPlaybackOffsetInMillis(), getDuration());
            }
        }
    }

    /**
     * Holds the single FreeWheel id; in JSON it is an object with an "id" key, and in a parcel it
     * is one string. Equality and hash both depend only on the id.
     */
    public static class FreeWheelId implements ITPParcelable {

        public static final ParcelableCreator<FreeWheelId> CREATOR = new ParcelableCreator<>(FreeWheelId.class);

        @SerializedName("id")
        private String id;

        public FreeWheelId() {
        }

        public FreeWheelId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FreeWheelId) {
                FreeWheelId other = (FreeWheelId) o;
                return (this == other) || TextUtils.equals(id, other.id);
            }

            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
        }

        @Override
        public void readFromParcel(Parcel in) {
            id = in.readString();
        }
    }
}
