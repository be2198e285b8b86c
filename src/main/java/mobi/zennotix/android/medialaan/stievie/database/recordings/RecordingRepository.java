package mobi.zennotix.android.medialaan.stievie.database.recordings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import d.c_2;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.database.counts.PvrRecordingCount;
import mobi.zennotix.android.medialaan.stievie.providers.PvrRecordingsContentProvider;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

/**
 * getInstance is synchronized here. attachVideoItem and updatePosition are instance methods
 * because they chain to the private reload helpers.
 */
public final class RecordingRepository {
    private static RecordingRepository instance;

    private RecordingRepository() {
        // Not available from outside
    }

    public static synchronized RecordingRepository getInstance() {
        if (instance == null) {
            instance = new RecordingRepository();
        }

        return instance;
    }

    public static c_2<Recording> createRecording(Context context, VideoObject videoObject) {
        if (context == null) {
            return c_2.a(new IllegalArgumentException("Context may not be null."));
        }

        if (videoObject == null) {
            return c_2.a(new IllegalArgumentException("VideoObject may not be null."));
        }

        return c_2.a(videoObject).d(videoObject1 -> {
            // Built from the captured videoObject; videoObject1 is not read.
            final Recording recording = new Recording(videoObject);

            final ContentResolver resolver = context.getContentResolver();
            final Uri insertUri = PvrRecordingsContentProvider.contentUri;
            final ContentValues values = new ContentValues();
            // Column names differ from field names: download_id holds programId and program_id
            // holds seriesId. Every lookup and update keys on download_id, so programId is the
            // key.
            values.put("download_id", recording.programId);
            values.put("program_id", recording.seriesId);
            values.put("season", recording.season);
            values.put("episode", recording.episode);
            values.put("nicam", recording.nicam);
            // epgBroadcast and vodItem are stored as JSON text.
            values.put("epg_broadcast", JsonUtils.toJson(recording.epgBroadcast));
            values.put("vod_item", JsonUtils.toJson(recording.vodItem));
            values.put("offset", Long.valueOf(recording.offset));
            values.put("position", Long.valueOf(recording.position));
            resolver.insert(insertUri, values);

            // Returns the in-memory Recording, not a row read back from the provider.
            return recording;
        });
    }

    public final c_2<Recording> attachVideoItem(Context context, final String downloadID, final VideoItem videoItem) {
        if (TextUtils.isEmpty(downloadID)) {
            return c_2.a(new IllegalArgumentException("downloadId may not be null or empty."));
        }

        if (videoItem == null) {
            return c_2.a(new IllegalArgumentException("VideoItem may not be null."));
        }

        return c_2.a(downloadID).d(downloadID1 -> {
            // Only vod_item changes, on rows whose download_id matches; the recording is then read
            // again by the same id.
            String where = "download_id = ?";
            String[] args = new String[]{downloadID};

            final ContentValues values = new ContentValues();
            values.put("vod_item", JsonUtils.toJson(videoItem));
            context.getContentResolver().update(PvrRecordingsContentProvider.contentUri, values, where, args);

            return downloadID1;
        }).c(troText -> reloadRecording(context, troText));
    }

    /**
     * Reads the stored row again by download id, so the caller sees what the provider holds after
     * the update.
     */
    private c_2 reloadRecording(Context context, String troText) {
        return getRecording(context, troText).e();
    }

    public final c_2<Recording> updatePosition(Context context, final Recording recording) {
        if (context == null) {
            return c_2.a(new IllegalArgumentException("Context may not be null."));
        }

        if (recording == null) {
            return c_2.a(new IllegalArgumentException("Recording may not be null."));
        }

        // Zero is allowed; only negative positions are rejected.
        if (recording.getPosition() < 0L) {
            return c_2.a(new IllegalArgumentException("position must be a positive number."));
        }

        return c_2.a(recording).d(recording1 -> {
            final String where = "download_id = ?";
            // Keyed by programId because createRecording stores it in download_id.
            final String[] args = new String[]{recording1.programId};

            final ContentValues values = new ContentValues();
            values.put("offset", Long.valueOf(recording1.offset));
            values.put("position", Long.valueOf(recording1.getPosition()));
            context.getContentResolver().update(PvrRecordingsContentProvider.contentUri, values, where, args);

            // recording and recording1 are the same object here, so this is the updated row's key.
            return recording.programId;
        }).c(troText -> reloadRecordingAfterPosition(context, troText));
    }

    private c_2 reloadRecordingAfterPosition(Context context, String troText) {
        return getRecording(context, troText).e();
    }

    public static c_2<List<Recording>> getRecordings(Context context) {
        if (context == null) {
            return c_2.a(new IllegalArgumentException("Context may not be null."));
        }

        return CursorQuery.query(context, Recording.class, PvrRecordingsContentProvider.contentUri, true)
                .d();
    }

    public static c_2<Recording> getRecording(Context context, String downloadId) {
        if (context == null) {
            return c_2.a(new IllegalArgumentException("Context may not be null."));
        }

        if (TextUtils.isEmpty(downloadId)) {
            return c_2.a(new IllegalArgumentException("downloadId may not be null or empty."));
        }

        // The download id is appended to contentUri; an empty result comes back as an
        // IllegalArgumentException error value.
        return CursorQuery.query(context, Recording.class,
                Uri.withAppendedPath(PvrRecordingsContentProvider.contentUri, downloadId), true)
                .c(recordings -> {
                    if (CollectionUtils.isEmpty(recordings)) {
                        return c_2.a(new IllegalArgumentException("could not find recording with download ID " + downloadId));
                    }

                    return c_2.a(recordings.get(0));
                })
                .d();
    }

    public static c_2<Integer> getRecordingCount(Context context, boolean reactive) {
        if (context == null) {
            return c_2.a(new IllegalArgumentException("Context may not be null."));
        }

        // Only the first row's count is used, so the count uri must return at least one row.
        // reactive is passed through unchanged.
        return CursorQuery.query(context, PvrRecordingCount.class, PvrRecordingsContentProvider.countUri, reactive)
                .d(pvrRecordingCounts -> pvrRecordingCounts.get(0).count)
                .d();
    }
}
