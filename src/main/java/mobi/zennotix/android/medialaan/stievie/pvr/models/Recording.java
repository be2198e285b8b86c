/*
 * Models one recorded program, built from a VideoObject, a database cursor row or a Parcel. It may
 * hold an EPG broadcast, a VOD item or both. Display data such as name, description, channel, date
 * and images comes from the EPG broadcast first and the VOD item second, with a null, -1 or empty
 * result when neither is set. The series id groups recordings and the program id identifies a
 * single one, both through RecordingIdentity. Reading from a Parcel must follow the field order
 * that writeToParcel uses.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.helpers.EpgImage;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.ImageObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.Image;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.database.cursor.CursorModel;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

/**
 * Recording model
 */

public class Recording implements ITPParcelable, CursorModel, RecordingIdentity {

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final ParcelableCreator<Recording> CREATOR = new ParcelableCreator<>(Recording.class);
    public String programId;
    public String seriesId;
    public String season;
    public String episode;
    public String nicam;
    /**
     * Not written to the parcel or read from the cursor, so a restored copy has it null, yet it
     * takes part in equals and hashCode.
     */
    public Download download;
    public long offset;
    /**
     * Negative values are reported as -1 by getPosition.
     */
    public long position;
    public EpgBroadcast epgBroadcast;
    public VideoItem vodItem;

    public Recording() {
    }

    public Recording(final VideoObject videoObject) {
        programId = videoObject.getProgramOID();
        // A program with no parent series becomes its own series: parent "" and program "p1" give
        // seriesId "p1".
        seriesId = !TextUtils.isEmpty(videoObject.getParentSeriesOID()) ? videoObject.getParentSeriesOID() : videoObject.getProgramOID();
        season = videoObject.getSeason();
        episode = videoObject.getEpisodeNumber();
        nicam = videoObject.getNicams();

        // Each check is made separately, so the display getters can fall back to the VOD item when
        // no EPG broadcast was given.
        if (videoObject instanceof EpgBroadcast) {
            epgBroadcast = (EpgBroadcast) videoObject;
        }

        if (videoObject instanceof VideoItem) {
            vodItem = (VideoItem) videoObject;
        }
    }

    @Override
    public void constructFromCursor(final Cursor cursor) {
        // The programId comes from the "download_id" column and the seriesId from the "program_id"
        // column of pvr_recordings.
        programId = CursorUtils.getString(cursor, "download_id", "pvr_recordings");
        seriesId = CursorUtils.getString(cursor, "program_id", "pvr_recordings");
        season = CursorUtils.getString(cursor, "season", "pvr_recordings");
        episode = CursorUtils.getString(cursor, "episode", "pvr_recordings");
        nicam = CursorUtils.getString(cursor, "nicam", "pvr_recordings");
        offset = CursorUtils.getLong(cursor, "offset", "pvr_recordings");
        position = CursorUtils.getLong(cursor, "position", "pvr_recordings");

        // An empty or missing JSON column leaves the reference null rather than parsing it.
        final String epgBroadcastJson = CursorUtils.getString(cursor, "epg_broadcast", "pvr_recordings");
        if (!TextUtils.isEmpty(epgBroadcastJson)) {
            epgBroadcast = JsonUtils.fromJson(epgBroadcastJson, EpgBroadcast.class);
        }

        final String vodItemJson = CursorUtils.getString(cursor, "vod_item", "pvr_recordings");
        if (!TextUtils.isEmpty(vodItemJson)) {
            vodItem = JsonUtils.fromJson(vodItemJson, VideoItem.class);
        }
    }

    @Override
    public void readFromParcel(final Parcel parcel) {
        // Values are read in exactly the order writeToParcel writes them: five strings, two longs,
        // then two parcelables; any change must be made in both methods.
        programId = parcel.readString();
        seriesId = parcel.readString();
        season = parcel.readString();
        episode = parcel.readString();
        nicam = parcel.readString();
        offset = parcel.readLong();
        position = parcel.readLong();
        epgBroadcast = (EpgBroadcast) parcel.readParcelable(EpgBroadcast.class.getClassLoader());
        vodItem = (VideoItem) parcel.readParcelable(VideoItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(programId);
        parcel.writeString(seriesId);
        parcel.writeString(season);
        parcel.writeString(episode);
        parcel.writeString(nicam);
        parcel.writeLong(offset);
        parcel.writeLong(position);
        parcel.writeParcelable(epgBroadcast, flags);
        parcel.writeParcelable(vodItem, flags);
    }

    @Override
    public final String getProgramId() {
        return programId;
    }

    @Override
    public final String getSeriesId() {
        return seriesId;
    }

    /**
     * Returns a new one-element list so a single recording and a RecordingGroup can be treated the
     * same through RecordingIdentity.
     */
    @Override
    public final List<String> getProgramIds() {
        final List<String> ids = new ArrayList<>();
        ids.add(programId);
        return ids;
    }

    public final String getProgramName() {
        if (epgBroadcast != null) {
            return epgBroadcast.getProgramName();
        }

        if (vodItem != null) {
            return vodItem.getProgramName();
        }

        return null;
    }

    public final String getDisplayTitle(final Context context) {
        // The suffix is added only when an episode is set; the localized string has its {episode}
        // placeholder replaced, so episode "3" yields the name, " - ", then that string with 3 in
        // place of the placeholder.
        final String episodeSuffix = !TextUtils.isEmpty(episode) ? " - " + context.getString(R.string.program_detail_episode).replace("{episode}", episode) : "";
        return getProgramName() + episodeSuffix;
    }

    public final String getDescription() {
        if (epgBroadcast != null) {
            return epgBroadcast.getDescription();
        }

        if (vodItem != null) {
            return vodItem.getDescription();
        }

        return null;
    }

    public final String getChannel() {
        if (epgBroadcast != null) {
            return epgBroadcast.getChannel();
        }

        if (vodItem != null) {
            return vodItem.getChannel();
        }

        return null;
    }

    /**
     * -1 marks the case where neither an EPG broadcast nor a VOD item is present.
     */
    public final long getBroadcastDate() {
        if (epgBroadcast != null) {
            return epgBroadcast.getBroadcastDate();
        }

        if (vodItem != null) {
            return vodItem.getBroadcastDate();
        }

        return -1;
    }

    /**
     * Collects the EPG images before the VOD images into a new list, which is empty when neither
     * source exists.
     */
    private List<ImageObject> getImages() {
        final ArrayList<ImageObject> images = new ArrayList<>();

        if (epgBroadcast != null) {
            for (final EpgImage epgImage : epgBroadcast.getImages()) {
                images.add(epgImage);
            }
        }


        if (vodItem != null) {
            for (final Image image : vodItem.getImages()) {
                images.add(image);
            }
        }

        return images;
    }

    public final String getImageUrl() {
        // Passes the combined images with the sizes LARGE and SIZE1, in that order, to the URL
        // lookup.
        return ImageUrlUtils.findImageUrl(getImages(), new ImageUrlUtils.ImageSize[]{ImageUrlUtils.ImageSize.LARGE, ImageUrlUtils.ImageSize.SIZE1});
    }

    public final long getPosition() {
        // Folds every negative stored value to -1, so -5 reads as -1 while 0 stays 0.
        if (position >= 0) {
            return position;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Recording recording = (Recording) o;

        // Equality covers position, ids, season, episode, both sources and download; offset and
        // nicam are not compared.
        if (position != recording.position) {
            return false;
        }
        if (!programId.equals(recording.programId)) {
            return false;
        }
        if (!seriesId.equals(recording.seriesId)) {
            return false;
        }
        if (season != null ? !season.equals(recording.season) : recording.season != null) {
            return false;
        }
        if (episode != null ? !episode.equals(recording.episode) : recording.episode != null) {
            return false;
        }
        if (epgBroadcast != null ? !epgBroadcast.equals(recording.epgBroadcast) : recording.epgBroadcast != null) {
            return false;
        }
        if (vodItem != null ? !vodItem.equals(recording.vodItem) : recording.vodItem != null) {
            return false;
        }
        return download != null ? download.equals(recording.download) : recording.download == null;
    }

    @Override
    public int hashCode() {
        int result = programId.hashCode();
        result = 31 * result + seriesId.hashCode();
        result = 31 * result + (season != null ? season.hashCode() : 0);
        result = 31 * result + (episode != null ? episode.hashCode() : 0);
        result = 31 * result + (epgBroadcast != null ? epgBroadcast.hashCode() : 0);
        result = 31 * result + (vodItem != null ? vodItem.hashCode() : 0);
        result = 31 * result + (download != null ? download.hashCode() : 0);
        // The long position is folded into an int by XOR-ing its high 32 bits with its low 32
        // bits.
        result = 31 * result + (int) (position ^ (position >>> 32));
        return result;
    }
}
