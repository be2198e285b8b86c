/*
 * Model for one recording, filled from service JSON, a database row or a Parcel, and written back
 * to database values or a Parcel. The status is kept as the raw string and parsed into an enum
 * only on read. The attached video item is left out of JSON parsing but is kept in the database as
 * JSON and carried in parcels.
 */
package mobi.zennotix.android.medialaan.stievie.api.npvr.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public class Recording implements ITPParcelable, CursorModel {

    /**
     * Android rebuilds a `Parcelable` through a public static field named `CREATOR`.
     */
    @SuppressWarnings("WeakerAccess")
    public static final ParcelableCreator<Recording> CREATOR = new ParcelableCreator<>(Recording.class);

    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "episode_id")
    private String episodeId;
    @SerializedName(value = "user_id")
    private String userId;
    @SerializedName(value = "created")
    private String created;
    @SerializedName(value = "recorded")
    private String recorded;
    @SerializedName(value = "changed")
    private String changed;
    @SerializedName(value = "program_id")
    private String programId;
    @SerializedName(value = "status")
    private String status;
    /**
     * Read as a JSON number; a missing value leaves it at 0.
     */
    @SerializedName(value = "duration")
    private long duration;

    /**
     * `transient` makes Gson skip this field, so service JSON never fills it; it is set through
     * `setVideoItem` or restored from a cursor or Parcel.
     */
    private transient VideoItem videoItem;

    public String getId() {
        return id;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreated() {
        return created;
    }

    public String getRecorded() {
        return recorded;
    }

    public String getChanged() {
        return changed;
    }

    public String getProgramId() {
        return programId;
    }

    /**
     * `valueOf` is case-sensitive, so these lowercase names must match the service's status
     * strings exactly.
     */
    public enum Status {
        scheduled, recorded, error, unknown
    }

    /**
     * A null status makes `valueOf` throw `NullPointerException`, and an unmatched one such as
     * "Recorded" throws `IllegalArgumentException`; both are caught and return `unknown`.
     */
    public Status getStatus() {
        try {
            return Status.valueOf(this.status);
        } catch (Exception e) {
            return Status.unknown;
        }
    }

    public long getDuration() {
        return this.duration;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    @Override
    public void constructFromCursor(Cursor cursor) {
        // Reads from the `npvr_recordings` table with the same keys `getContentValues` writes.
        id = CursorUtils.getString(cursor, "id", "npvr_recordings");
        episodeId = CursorUtils.getString(cursor, "episode_id", "npvr_recordings");
        userId = CursorUtils.getString(cursor, "user_id", "npvr_recordings");
        created = CursorUtils.getString(cursor, "created", "npvr_recordings");
        recorded = CursorUtils.getString(cursor, "recorded", "npvr_recordings");
        changed = CursorUtils.getString(cursor, "changed", "npvr_recordings");
        programId = CursorUtils.getString(cursor, "program_id", "npvr_recordings");
        status = CursorUtils.getString(cursor, "status", "npvr_recordings");
        duration = CursorUtils.getLong(cursor, "duration", "npvr_recordings");
        // The video item is stored as a JSON string in the `video_item` column and parsed back
        // into a `VideoItem` here.
        videoItem = JsonUtils.fromJson(CursorUtils.getString(cursor, "video_item", "npvr_recordings"), VideoItem.class);
    }

    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();

        contentValues.put("id", id);
        contentValues.put("episode_id", episodeId);
        contentValues.put("user_id", userId);
        contentValues.put("created", created);
        contentValues.put("recorded", recorded);
        contentValues.put("changed", changed);
        contentValues.put("program_id", programId);
        contentValues.put("status", status);
        contentValues.put("duration", duration);
        // Stores the video item as JSON so the whole recording, details included, fits in one row.
        contentValues.put("video_item", JsonUtils.toJson(videoItem));

        return contentValues;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Must follow the exact order of `writeToParcel`, because a Parcel holds values without
        // names.
        this.id = parcel.readString();
        this.episodeId = parcel.readString();
        this.userId = parcel.readString();
        this.created = parcel.readString();
        this.recorded = parcel.readString();
        this.changed = parcel.readString();
        this.programId = parcel.readString();
        this.status = parcel.readString();
        this.duration = parcel.readLong();
        // `writeParcelable` records a null video item, which `readParcelable` returns as null
        // again.
        videoItem = parcel.readParcelable(VideoItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.episodeId);
        dest.writeString(this.userId);
        dest.writeString(this.created);
        dest.writeString(this.recorded);
        dest.writeString(this.changed);
        dest.writeString(this.programId);
        dest.writeString(this.status);
        dest.writeLong(this.duration);
        dest.writeParcelable(this.videoItem, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Recording recording = (Recording) o;

        // id is dereferenced directly here and in hashCode, so it must be non-null.
        if (!id.equals(recording.id)) return false;
        if (recorded != null ? !recorded.equals(recording.recorded) : recording.recorded != null)
            return false;
        if (changed != null ? !changed.equals(recording.changed) : recording.changed != null)
            return false;
        if (status != null ? !status.equals(recording.status) : recording.status != null)
            return false;
        return videoItem != null ? videoItem.equals(recording.videoItem) : recording.videoItem == null;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (recorded != null ? recorded.hashCode() : 0);
        result = 31 * result + (changed != null ? changed.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (videoItem != null ? videoItem.hashCode() : 0);
        return result;
    }
}
