/*
 * Content provider for the broadcasts table. It adds four path patterns to the URI matcher it
 * shares with the other providers. bulkInsert writes a batch of rows in one transaction and
 * notifies observers when any row was stored. query ignores the caller's projection and selection.
 * Instead it builds raw SQL from the URI: it selects broadcast rows with computed epoch timestamps
 * and left-joins the watch history of the current sub-profile. Cursors are registered for change
 * notification on the queried URI.
 */
package mobi.zennotix.android.medialaan.stievie.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import mobi.zennotix.android.common.utils.db.InsertStatement;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public class BroadcastsContentProvider extends TableContentProvider {

    public static final Uri contentUri = Uri.parse("content://be.stievie.providers.BroadcastsContentProvider");
    public static final Uri programUri = Uri.parse("content://be.stievie.providers.BroadcastsContentProvider/program");
    /**
     * Base URIs for the program/… and episode/… paths matched below.
     */
    public static final Uri episodeUri = Uri.parse("content://be.stievie.providers.BroadcastsContentProvider/episode");

    static {
        // The matcher lives in TableContentProvider and is static, so every subclass adds to the
        // same instance; codes 6–9 sit apart from the channel codes 1–3. Patterns: program id;
        // program and season; program, season and episode; episode id.
        uriMatcher.addURI("be.stievie.providers.BroadcastsContentProvider", "program/*", 6);
        uriMatcher.addURI("be.stievie.providers.BroadcastsContentProvider", "program/*/*", 7);
        uriMatcher.addURI("be.stievie.providers.BroadcastsContentProvider", "program/*/*/*", 8);
        uriMatcher.addURI("be.stievie.providers.BroadcastsContentProvider", "episode/*", 9);
    }

    @Override
    protected final String getTableName() {
        return "broadcasts";
    }

    @Override
    public String getType(Uri uri) {
        // All four patterns are single-item types; any other URI, including the bare contentUri,
        // throws.
        switch (uriMatcher.match(uri)) {
            case 6:
            case 7:
            case 8:
            case 9:
                return "vnd.android.cursor.item/be.stievie.providers.BroadcastsContentProvider";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // One prepared insert is reused for every row, with its bindings reset by
        // prepareForInsert.
        InsertStatement inserter = new InsertStatement(database, getTableName());
        int inserts = 0;

        database.beginTransaction();

        try {
            try {
                for (ContentValues value : values) {
                    inserter.prepareForInsert();
                    inserter.bind("id", value.getAsString("id"));
                    inserter.bind("channel", value.getAsString("channel"));
                    inserter.bind("rerun", value.getAsBoolean("rerun"));
                    inserter.bind("rights", value.getAsString("rights"));
                    inserter.bind("geoblock", value.getAsBoolean("geoblock"));
                    inserter.bind("start", value.getAsString("start"));
                    inserter.bind("start_time", value.getAsString("start_time"));
                    inserter.bind("stop", value.getAsString("stop"));
                    inserter.bind("stop_time", value.getAsString("stop_time"));
                    inserter.bind("program", value.getAsString("program"));
                    inserter.bind("program_id", value.getAsString("program_id"));
                    inserter.bind("season", value.getAsString("season"));
                    inserter.bind("epg_season_id", value.getAsString("epg_season_id"));
                    inserter.bind("episode", value.getAsString("episode"));
                    inserter.bind("epg_episode_id", value.getAsString("epg_episode_id"));
                    inserter.bind("blackout_enabled", value.getAsBoolean("blackout_enabled"));
                    inserter.bind("blackout_duration", value.getAsInteger("blackout_duration"));
                    inserter.bind("vod_id", value.getAsString("vod_id"));
                    inserter.bind("nicam", value.getAsString("nicam"));
                    // A row whose execute returns -1 is not counted but does not stop the batch.
                    if (inserter.execute() != -1L) {
                        inserts++;
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.errorWithThrowable("BroadcastsContentProvider", e.getMessage(), e);
                inserts = 0;
            }
        } finally {
            // endTransaction commits only if the transaction was marked successful; the statement
            // is closed either way.
            database.endTransaction();
            inserter.close();
        }

        Context context = getContext();
        if (inserts > 0 && context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }

        return inserts;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The sub-profile id is read on each query, so switching profile changes the joined
        // history without a different URI.
        String subProfileId = UserRepository.getInstance().getSubProfileId();
        StringBuilder sb = new StringBuilder();
        List<String> segments = uri.getPathSegments();
        switch (uriMatcher.match(uri)) {
            case 6:
                appendSubProfileSelect(subProfileId, sb).append("WHERE broadcasts.program_id = ?");
                // Example: program/abc gives ["abc"]; program/abc/s1/e2 has segments [program,
                // abc, s1, e2] and gives ["abc", "s1", "e2"].
                selectionArgs = new String[]{uri.getLastPathSegment()};
                break;
            case 7:
                appendSubProfileSelect(subProfileId, sb).append("WHERE broadcasts.program_id = ? AND broadcasts.epg_season_id = ?");
                selectionArgs = new String[]{segments.get(1), uri.getLastPathSegment()};
                break;
            case 8:
                appendSubProfileSelect(subProfileId, sb).append("WHERE broadcasts.program_id = ? AND broadcasts.epg_season_id = ? AND broadcasts.epg_episode_id = ?");
                selectionArgs = new String[]{segments.get(1), segments.get(2), uri.getLastPathSegment()};
                break;
            case 9:
                appendSubProfileSelect(subProfileId, sb).append("WHERE broadcasts.epg_episode_id = ?");
                selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // The default order uses the computed timestamp_start column; a caller's sortOrder is
        // appended to the SQL as given.
        if (TextUtils.isEmpty(sortOrder)) {
            sb.append(" ORDER BY timestamp_start ASC");
        } else {
            sb.append(" ORDER BY ");
            sb.append(sortOrder);
        }
        Cursor cursor = database.rawQuery(sb.toString(), selectionArgs);
        Context context = getContext();
        if (context != null) {
            // Registers the cursor for change notification on this URI, so a later notifyChange
            // can make loaders re-query.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Builds the shared SELECT with timestamp_now from server time in seconds, start and stop as
     * epoch seconds via strftime('%s') (a start_time of 1970-01-01 00:01:00 gives 60), and stop
     * formatted to the minute. The LEFT JOIN keeps broadcasts with no history, with marker and
     * duration_millis returned as null. The trailing space lets the caller append WHERE directly.
     */
    private static StringBuilder appendSubProfileSelect(String subProfileId, StringBuilder sb) {
        sb.append("SELECT ");
        sb.append(TimeUtils.serverTimeSeconds());
        sb.append(" AS timestamp_now, ");
        sb.append("CAST (strftime('%s', start_time) AS NUMERIC) AS timestamp_start, ");
        sb.append("CAST (strftime('%s', stop_time) AS NUMERIC) AS timestamp_stop, ");
        sb.append("strftime('%Y-%m-%d %H:%M', stop_time) AS datetime_stop, ");
        sb.append("broadcasts.*, ");
        sb.append("watch_history.marker, ");
        sb.append("watch_history.duration_millis ");
        sb.append("FROM broadcasts ");
        // The join column is split across two appends and reads watch_history.asset_id.
        sb.append("LEFT JOIN watch_history ON broadcasts.vod_id = watch_history");
        sb.append(".asset_id AND watch_history.sub_profile_id = '");
        // Quotes are doubled so the id cannot end the SQL string literal
        sb.append(subProfileId != null ? subProfileId.replace("'", "''") : null);
        sb.append("' ");
        return sb;
    }
}
