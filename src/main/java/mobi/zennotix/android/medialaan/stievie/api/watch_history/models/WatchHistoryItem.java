/*
 * Models one watch-history entry: program, season and episode metadata, playback details, and an
 * inner record with asset, user and marker data. An instance is filled in one of three ways: by
 * Gson through the SerializedName keys, from a database row by constructFromCursor, or from a
 * Parcel. It is written back out through getContentValues or writeToParcel. When loading from a
 * cursor, every column is looked up with the same projectionKey, and nested objects travel as JSON
 * text. Playback progress is not stored directly; it is derived from the marker by
 * setProgressMilliSeconds and kept in transient fields where -1 means unknown.
 */
package mobi.zennotix.android.medialaan.stievie.api.watch_history.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.episodes.models.Episode;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.Image;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.models.Program;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.Publication;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public final class WatchHistoryItem implements ITPParcelable, FavoriteObject, VideoObject<Image, Season>, WatchHistoryObject, CursorModel
{
    /**
     * Used by the Parcelable machinery; it relies on the public no-argument constructor, which
     * gives the default projection key.
     */
    public static final ParcelableCreator<WatchHistoryItem> CREATOR = new ParcelableCreator<>(WatchHistoryItem.class);
    /**
     * Converts the marker, which is in seconds, to milliseconds on load, and converts positions
     * back to seconds in getWatchHistoryPositionSeconds.
     */
    private static final long SECOND_IN_MILLIS = 1000;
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
    /**
     * Stored and parcelled alongside durationMillis but never read by any getter; getDuration, the
     * broadcast end and progress all use durationMillis instead.
     */
    @SerializedName("duration")
    private long duration;
    @SerializedName("platform")
    private String platform;
    @SerializedName("durationMillis")
    private long durationMillis;
    @SerializedName("origin")
    private String origin;
    @SerializedName("created")
    private String created;
    @SerializedName("changed")
    private String changed;
    @SerializedName("broadcastDate")
    private String broadcastDate;
    @SerializedName("publication")
    private Publication publication;
    @SerializedName("reconcileKeys")
    private List<String> reconcileKeys;
    @SerializedName("cuePoints")
    private List<Integer> cuePoints;
    @SerializedName("freewheel")
    private VideoItem.FreeWheelId freeWheel;
    @SerializedName("geoblock")
    private boolean geoblocked;
    /**
     * Nested record behind getAssetId, getUserId, getMarker and similar getters, which return ""
     * or 0 while it is null.
     */
    @SerializedName("watch_history")
    private InnerWatchHistoryItem watchHistory;
    /**
     * Transient so Gson neither reads nor writes it; set only through setProgressMilliSeconds, and
     * carried across a Parcel explicitly.
     */
    private transient long progressMilliSeconds = -1;
    private transient int progressPercentage = -1;
    /**
     * Passed to every CursorUtils lookup and to the inner item, so both read their columns under
     * the same key; it is final and cannot change after construction.
     */
    private final transient String projectionKey;

    public WatchHistoryItem()
    {
        this("watch_history");
    }

    public WatchHistoryItem(String projectionKey)
    {
        this.projectionKey = projectionKey;
    }

    /**
     * Like the other string getters here, turns both null and "" into "", so callers never receive
     * null.
     */
    public String getId()
    {
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public Program getProgram()
    {
        return program;
    }

    public String getPlatform()
    {
        return TextUtils.isEmpty(platform) ? "" : platform;
    }

    public String getOrigin()
    {
        return TextUtils.isEmpty(origin) ? "" : origin;
    }

    public String getCreated()
    {
        return TextUtils.isEmpty(created) ? "" : created;
    }

    public String getChanged()
    {
        return TextUtils.isEmpty(changed) ? "" : changed;
    }

    public Publication getPublication()
    {
        return publication;
    }

    /**
     * A null list yields a new empty list that is not stored, so adding to the result then has no
     * effect on this item.
     */
    public List<String> getReconcileKeys()
    {
        return reconcileKeys == null ? new ArrayList<String>() : reconcileKeys;
    }

    public List<Integer> getCuePoints()
    {
        return cuePoints == null ? new ArrayList<Integer>() : cuePoints;
    }

    public VideoItem.FreeWheelId getFreeWheelId()
    {
        return freeWheel;
    }

    public InnerWatchHistoryItem getWatchHistory()
    {
        return watchHistory;
    }

    /**
     * A duration of zero or less falls back to getDuration(). For example, 90,000 ms of progress
     * in a 3,600,000 ms programme gives floor(2.5) = 2 percent. If progress is zero or less, or no
     * positive duration is available, both fields are reset to -1. The percentage is not capped,
     * so 4,000,000 ms of progress in the same programme gives 111.
     */
    public void setProgressMilliSeconds(long progressMilliSeconds, long durationMillis)
    {
        if (durationMillis <= 0)
        {
            durationMillis = getDuration();
        }

        if (progressMilliSeconds > 0 && durationMillis > 0)
        {
            this.progressMilliSeconds = progressMilliSeconds;
            this.progressPercentage = (int) Math.floor(((double) progressMilliSeconds) * 100.0d / durationMillis);
        }
        else
        {
            this.progressMilliSeconds = -1;
            this.progressPercentage = -1;
        }
    }

    public String getAssetId()
    {
        return watchHistory == null ? "" : watchHistory.getAssetId();
    }

    public String getSubProfileId()
    {
        return watchHistory == null ? "" : watchHistory.getSubProfileId();
    }

    public String getType()
    {
        return watchHistory == null ? "" : watchHistory.getType();
    }

    public String getUserId()
    {
        return watchHistory == null ? "" : watchHistory.getUserId();
    }

    public String getCreatedDate()
    {
        return watchHistory == null ? "" : watchHistory.getCreatedDate();
    }

    public String getModificationDate()
    {
        return watchHistory == null ? "" : watchHistory.getModificationDate();
    }

    public int getMarker()
    {
        return watchHistory == null ? 0 : watchHistory.getMarker();
    }

    /**
     * The favorites id and the watch-history id both reuse the inner asset id, so they are "" when
     * there is no inner record.
     */
    public String getFavoritesId()
    {
        return getAssetId();
    }

    public int describeContents()
    {
        return 0;
    }

    public String getParentSeriesOID()
    {
        return program == null ? "" : program.getId();
    }

    public String getProgramName()
    {
        return program == null ? "" : program.getTitle();
    }

    /**
     * The title is the program's title, not an episode title.
     */
    public String getTitle()
    {
        return getProgramName();
    }

    public String getDescription()
    {
        return episode == null ? "" : episode.getText();
    }

    public String getNicams()
    {
        return "";
    }

    public String getChannel()
    {
        return TextUtils.isEmpty(channel) ? "" : channel;
    }

    public String getSeason()
    {
        return season == null ? "" : season.getNumber();
    }

    public List<Season> getSeasons()
    {
        return new ArrayList<>();
    }

    /**
     * Returns the episode id; getEpisodeId and getProgramOID both return this same value.
     */
    public String getEpisodeNumber()
    {
        return episode == null ? "" : episode.getId();
    }

    public String getEpisodeId()
    {
        return getEpisodeNumber();
    }

    public String getProgramOID()
    {
        return getEpisodeNumber();
    }

    public long getBroadcastDate()
    {
        return IsoDateParser.parseIso(broadcastDate);
    }

    /**
     * The broadcast start plus durationMillis; a duration of 0 makes the end equal to the start.
     */
    public long getBroadcastEndDate()
    {
        return getBroadcastDate() + durationMillis;
    }


    public Status getStatus()
    {
        return Status.get(this);
    }

    public long getDuration()
    {
        return durationMillis;
    }

    public boolean isGeoblocked()
    {
        return geoblocked;
    }

    public String getGenre()
    {
        return episode == null ? "" : episode.getGenre();
    }

    public String getSeasonId()
    {
        return season == null ? "" : season.getId();
    }

    public String getWatchHistoryId()
    {
        return getAssetId();
    }

    /**
     * Returns -1 unless a positive progress has been set, so callers can test for -1 alone.
     */
    public long getWatchHistoryPosition()
    {
        return progressMilliSeconds > 0 ? progressMilliSeconds : -1L;
    }

    /**
     * Integer division truncates, so 90,999 ms becomes 90 seconds.
     */
    public int getWatchHistoryPositionSeconds()
    {
        long positionMilliseconds = getWatchHistoryPosition();
        return positionMilliseconds != -1 ? (int) (positionMilliseconds / SECOND_IN_MILLIS) : -1;
    }

    /**
     * A computed 0 percent is also reported as -1, so a very short start counts as no progress;
     * for example, 20,000 ms in 3,600,000 ms floors to 0.
     */
    public int getWatchHistoryProgress()
    {
        return progressPercentage > 0 ? progressPercentage : -1;
    }

    /**
     * Holds at most one element, the episode's image, and is empty when either the episode or its
     * image is null.
     */
    public List<Image> getImages()
    {
        List<Image> images = new ArrayList<>();
        if (episode != null)
        {
            if (episode.getImages() != null)
            {
                images.add(episode.getImages());
            }
        }

        return images;
    }

    /**
     * Nested objects and lists are decoded from JSON text columns, mirroring what getContentValues
     * encodes. The inner record is rebuilt from the same row with the same projection key.
     * Progress is computed last because it needs durationMillis, which must already be loaded by
     * then.
     */
    public void constructFromCursor(Cursor cursor)
    {
        id = CursorUtils.getString(cursor, "id", projectionKey);
        program = JsonUtils.fromJson(CursorUtils.getString(cursor, "program", projectionKey), Program.class);
        season = JsonUtils.fromJson(CursorUtils.getString(cursor, "season", projectionKey), Season.class);
        episode = JsonUtils.fromJson(CursorUtils.getString(cursor, "episode", projectionKey), Episode.class);
        channel = CursorUtils.getString(cursor, "channel", projectionKey);
        duration = CursorUtils.getLong(cursor, "duration", projectionKey);
        platform = CursorUtils.getString(cursor, "platform", projectionKey);
        durationMillis = CursorUtils.getLong(cursor, "duration_millis", projectionKey);
        origin = CursorUtils.getString(cursor, "origin", projectionKey);
        created = CursorUtils.getString(cursor, "created", projectionKey);
        changed = CursorUtils.getString(cursor, "changed", projectionKey);
        broadcastDate = CursorUtils.getString(cursor, "broadcast_date", projectionKey);
        publication = JsonUtils.fromJson(CursorUtils.getString(cursor, "publication", projectionKey), Publication.class);
        reconcileKeys = JsonUtils.fromJsonList(CursorUtils.getString(cursor, "reconcile_keys", projectionKey), String.class);
        cuePoints = JsonUtils.fromJsonList(CursorUtils.getString(cursor, "cuepoints", projectionKey), Integer.class);
        freeWheel = JsonUtils.fromJson(CursorUtils.getString(cursor, "freewheel", projectionKey), VideoItem.FreeWheelId.class);
        geoblocked = CursorUtils.getBoolean(cursor, "geoblocked", projectionKey);
        watchHistory = new InnerWatchHistoryItem(projectionKey);
        watchHistory.constructFromCursor(cursor);

        // the marker column is stored in seconds
        setProgressMilliSeconds(CursorUtils.getInt(cursor, "marker", projectionKey) * SECOND_IN_MILLIS, durationMillis);
    }

    /**
     * Column names match those read by constructFromCursor. The inner record's columns are merged
     * into the same map, so both go into one row. The progress fields are not written; reloading
     * recomputes them from the stored marker.
     */
    public ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("program", JsonUtils.toJson(program));
        cv.put("season", JsonUtils.toJson(season));
        cv.put("episode", JsonUtils.toJson(episode));
        cv.put("channel", channel);
        cv.put("duration", duration);
        cv.put("platform", platform);
        cv.put("duration_millis", durationMillis);
        cv.put("origin", origin);
        cv.put("created", created);
        cv.put("changed", changed);
        cv.put("broadcast_date", broadcastDate);
        cv.put("publication", JsonUtils.toJson(publication));
        cv.put("reconcile_keys", JsonUtils.toJson(reconcileKeys));
        cv.put("cuepoints", JsonUtils.toJson(cuePoints));
        cv.put("freewheel", JsonUtils.toJson(freeWheel));
        // Stored as 1 or 0; constructFromCursor reads it back with CursorUtils.getBoolean.
        cv.put("geoblocked", geoblocked ? 1 : 0);

        if (watchHistory != null)
        {
            cv.putAll(watchHistory.getContentValues());
        }

        return cv;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them. The lists are read into
     * new ArrayLists with a null class loader, which works for their String and Integer elements.
     */
    @Override
    public void readFromParcel(Parcel in)
    {
        id = in.readString();
        program = in.readParcelable(Program.class.getClassLoader());
        season = in.readParcelable(Season.class.getClassLoader());
        episode = in.readParcelable(Episode.class.getClassLoader());
        channel = in.readString();
        duration = in.readLong();
        platform = in.readString();
        durationMillis = in.readLong();
        origin = in.readString();
        created = in.readString();
        changed = in.readString();
        broadcastDate = in.readString();
        publication = in.readParcelable(Publication.class.getClassLoader());
        reconcileKeys = new ArrayList<>();
        in.readList(reconcileKeys, null);
        cuePoints = new ArrayList<>();
        in.readList(cuePoints, null);
        freeWheel = in.readParcelable(VideoItem.FreeWheelId.class.getClassLoader());
        geoblocked = in.readInt() == 1;
        watchHistory = in.readParcelable(InnerWatchHistoryItem.class.getClassLoader());
        progressMilliSeconds = in.readLong();
        progressPercentage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        dest.writeParcelable(this.program, flags);
        dest.writeParcelable(this.season, flags);
        dest.writeParcelable(this.episode, flags);
        dest.writeString(this.channel);
        dest.writeLong(this.duration);
        dest.writeString(this.platform);
        dest.writeLong(this.durationMillis);
        dest.writeString(this.origin);
        dest.writeString(this.created);
        dest.writeString(this.changed);
        dest.writeString(this.broadcastDate);
        dest.writeParcelable(this.publication, flags);
        // A null list is written as an empty one, so after a Parcel round trip a missing list
        // reads back as empty rather than null.
        dest.writeList(reconcileKeys == null ? new ArrayList<String>() : reconcileKeys);
        dest.writeList(cuePoints == null ? new ArrayList<Integer>() : cuePoints);
        dest.writeParcelable(this.freeWheel, flags);
        dest.writeInt(geoblocked ? 1 : 0);
        dest.writeParcelable(this.watchHistory, flags);
        // Written last, after the inner record, because readFromParcel reads them in that
        // position; they are included because they are transient and have no other source after
        // unparcelling.
        dest.writeLong(progressMilliSeconds);
        dest.writeInt(progressPercentage);
    }

    /**
     * The nested "watch_history" JSON object with asset, profile, user, status, dates and the raw
     * marker. It loads from and saves to the same database row as its owner, under the same
     * projection key.
     */
    public static final class InnerWatchHistoryItem implements ITPParcelable, CursorModel
    {
        public static final ParcelableCreator<InnerWatchHistoryItem> CREATOR = new ParcelableCreator<>(InnerWatchHistoryItem.class);
        private final transient String projectionKey;
        @SerializedName("asset_id")
        private String assetId;
        @SerializedName("sub_profile_id")
        private String subProfileId;
        @SerializedName("type")
        private String type;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("status")
        private String status;
        @SerializedName("createdDate")
        private String createdDate;
        @SerializedName("modificationDate")
        private String modificationDate;
        @SerializedName("marker")
        private int marker;

        /**
         * The default key matches the owner's default, so records built by the Parcelable creator
         * or by Gson look up columns the same way.
         */
        public InnerWatchHistoryItem()
        {
            this("watch_history");
        }

        public InnerWatchHistoryItem(String projectionKey)
        {
            this.projectionKey = projectionKey;
        }

        public String getAssetId()
        {
            return TextUtils.isEmpty(assetId) ? "" : assetId;
        }

        public String getSubProfileId()
        {
            return TextUtils.isEmpty(subProfileId) ? "" : subProfileId;
        }

        public String getType()
        {
            return TextUtils.isEmpty(type) ? "" : type;
        }

        public String getUserId()
        {
            return TextUtils.isEmpty(userId) ? "" : userId;
        }

        public String getStatus()
        {
            return TextUtils.isEmpty(status) ? "" : status;
        }

        public String getCreatedDate()
        {
            return TextUtils.isEmpty(createdDate) ? "" : createdDate;
        }

        public String getModificationDate()
        {
            return TextUtils.isEmpty(modificationDate) ? "" : modificationDate;
        }

        /**
         * Returns the raw int as stored; unlike the owner's progress fields, it is not converted
         * or checked for sign.
         */
        public int getMarker()
        {
            return marker;
        }

        /**
         * Reads the seven strings and then the marker in the same order that writeToParcel uses.
         */
        @Override
        public void readFromParcel(Parcel in)
        {
            this.assetId = in.readString();
            this.subProfileId = in.readString();
            this.type = in.readString();
            this.userId = in.readString();
            this.status = in.readString();
            this.createdDate = in.readString();
            this.modificationDate = in.readString();
            this.marker = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(this.assetId);
            dest.writeString(this.subProfileId);
            dest.writeString(this.type);
            dest.writeString(this.userId);
            dest.writeString(this.status);
            dest.writeString(this.createdDate);
            dest.writeString(this.modificationDate);
            dest.writeInt(this.marker);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Reads columns from the row the owner is reading, so the cursor must already be
         * positioned there when the owner calls this.
         */
        public void constructFromCursor(Cursor cursor)
        {
            assetId = CursorUtils.getString(cursor, "asset_id", projectionKey);
            subProfileId = CursorUtils.getString(cursor, "sub_profile_id", projectionKey);
            type = CursorUtils.getString(cursor, "type", projectionKey);
            userId = CursorUtils.getString(cursor, "user_id", projectionKey);
            status = CursorUtils.getString(cursor, "status", projectionKey);
            createdDate = CursorUtils.getString(cursor, "created_date", projectionKey);
            modificationDate = CursorUtils.getString(cursor, "modification_date", projectionKey);
            marker = CursorUtils.getInt(cursor, "marker", projectionKey);
        }

        /**
         * These keys are merged into the owner's map by putAll, so they must stay distinct from
         * the owner's own column names.
         */
        public ContentValues getContentValues()
        {
            ContentValues cv = new ContentValues();
            cv.put("asset_id", assetId);
            cv.put("sub_profile_id", subProfileId);
            cv.put("type", type);
            cv.put("user_id", userId);
            cv.put("status", status);
            cv.put("created_date", createdDate);
            cv.put("modification_date", modificationDate);
            cv.put("marker", marker);
            return cv;
        }
    }
}
