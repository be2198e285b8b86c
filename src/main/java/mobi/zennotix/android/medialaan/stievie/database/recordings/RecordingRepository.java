/*
 * Stores personal video recordings through PvrRecordingsContentProvider and exposes them as RxJava
 * Observables. Creation and reads are static, while attachVideoItem and updatePosition are
 * instance methods reached through getInstance. Rows are keyed by the download_id column, which
 * createRecording fills from the recording's programId. Both update methods match on that column
 * and then re-read the row through getRecording, taking only its first emission so the returned
 * Observable completes. Database work runs inside map steps, so it happens at subscription time
 * and exceptions surface as onError.
 */
package mobi.zennotix.android.medialaan.stievie.database.recordings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import rx.Observable;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.database.counts.PvrRecordingCount;
import mobi.zennotix.android.medialaan.stievie.providers.PvrRecordingsContentProvider;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public final class RecordingRepository {
    private static RecordingRepository instance;

    private RecordingRepository() {
        // Not available from outside
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized RecordingRepository getInstance() {
        if (instance == null) {
            instance = new RecordingRepository();
        }

        return instance;
    }

    public static Observable<Recording> createRecording(Context context, VideoObject videoObject) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        if (videoObject == null) {
            return Observable.error(new IllegalArgumentException("VideoObject may not be null."));
        }

        // Builds a Recording from the video object and inserts it. The nested broadcast and VOD
        // objects are stored as JSON strings, and offset and position as boxed longs.
        return Observable.just(videoObject).map(videoObject1 -> {
            final Recording recording = new Recording(videoObject);

            final ContentResolver resolver = context.getContentResolver();
            final Uri insertUri = PvrRecordingsContentProvider.contentUri;
            final ContentValues values = new ContentValues();
            // programId goes into download_id and seriesId into program_id. The update methods
            // look rows up by download_id, so this mapping must stay in step with them.
            values.put("download_id", recording.programId);
            values.put("program_id", recording.seriesId);
            values.put("season", recording.season);
            values.put("episode", recording.episode);
            values.put("nicam", recording.nicam);
            values.put("epg_broadcast", JsonUtils.toJson(recording.epgBroadcast));
            values.put("vod_item", JsonUtils.toJson(recording.vodItem));
            values.put("offset", Long.valueOf(recording.offset));
            values.put("position", Long.valueOf(recording.position));
            resolver.insert(insertUri, values);

            return recording;
        });
    }

    public final Observable<Recording> attachVideoItem(Context context, final String downloadID, final VideoItem videoItem) {
        if (TextUtils.isEmpty(downloadID)) {
            return Observable.error(new IllegalArgumentException("downloadId may not be null or empty."));
        }

        if (videoItem == null) {
            return Observable.error(new IllegalArgumentException("VideoItem may not be null."));
        }

        // Replaces only the vod_item JSON of the row whose download_id matches, leaving the other
        // columns unchanged, then emits the id so the row can be reloaded.
        return Observable.just(downloadID).map(downloadID1 -> {
            String where = "download_id = ?";
            String[] args = new String[]{downloadID};

            final ContentValues values = new ContentValues();
            values.put("vod_item", JsonUtils.toJson(videoItem));
            context.getContentResolver().update(PvrRecordingsContentProvider.contentUri, values, where, args);

            return downloadID1;
        }).flatMap(downloadId -> reloadRecording(context, downloadId));
    }

    /**
     * first() takes a single emission from the observing query and completes, so callers get the
     * row once, as it stands after the update. A missing row passes getRecording's error through.
     */
    private Observable reloadRecording(Context context, String downloadId) {
        return getRecording(context, downloadId).first();
    }

    public final Observable<Recording> updatePosition(Context context, final Recording recording) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        if (recording == null) {
            return Observable.error(new IllegalArgumentException("Recording may not be null."));
        }

        // Zero passes this check; only negative positions are rejected, before any write.
        if (recording.getPosition() < 0L) {
            return Observable.error(new IllegalArgumentException("position must be a positive number."));
        }

        // Writes offset and position to the row whose download_id equals programId, then reloads
        // it. For example, a recording with programId "p1" at position 1200 updates only the row
        // keyed "p1".
        return Observable.just(recording).map(recording1 -> {
            final String where = "download_id = ?";
            final String[] args = new String[]{recording1.programId};

            final ContentValues values = new ContentValues();
            values.put("offset", Long.valueOf(recording1.offset));
            values.put("position", Long.valueOf(recording1.getPosition()));
            context.getContentResolver().update(PvrRecordingsContentProvider.contentUri, values, where, args);

            return recording.programId;
        }).flatMap(downloadId -> reloadRecordingAfterPosition(context, downloadId));
    }

    /**
     * Like reloadRecording, takes the first emission of the reloaded row so the update's
     * Observable completes.
     */
    private Observable reloadRecordingAfterPosition(Context context, String downloadId) {
        return getRecording(context, downloadId).first();
    }

    public static Observable<List<Recording>> getRecordings(Context context) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        // Observes the whole table, and distinctUntilChanged skips any list equal to the previous
        // emission.
        return CursorQuery.query(context, Recording.class, PvrRecordingsContentProvider.contentUri, true)
                .distinctUntilChanged();
    }

    public static Observable<Recording> getRecording(Context context, String downloadId) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        if (TextUtils.isEmpty(downloadId)) {
            return Observable.error(new IllegalArgumentException("downloadId may not be null or empty."));
        }

        // Appends the download id to contentUri to select one row. An empty result becomes an
        // error; otherwise the first recording is emitted, and repeats of an equal recording are
        // dropped.
        return CursorQuery.query(context, Recording.class,
                Uri.withAppendedPath(PvrRecordingsContentProvider.contentUri, downloadId), true)
                .flatMap(recordings -> {
                    if (CollectionUtils.isEmpty(recordings)) {
                        return Observable.error(new IllegalArgumentException("could not find recording with download ID " + downloadId));
                    }

                    return Observable.just(recordings.get(0));
                })
                .distinctUntilChanged();
    }

    public static Observable<Integer> getRecordingCount(Context context, boolean reactive) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        // Reads the count row, with reactive deciding whether CursorQuery observes. An empty
        // result makes get(0) throw, which arrives as onError.
        return CursorQuery.query(context, PvrRecordingCount.class, PvrRecordingsContentProvider.countUri, reactive)
                .map(pvrRecordingCounts -> pvrRecordingCounts.get(0).count)
                .distinctUntilChanged();
    }
}
