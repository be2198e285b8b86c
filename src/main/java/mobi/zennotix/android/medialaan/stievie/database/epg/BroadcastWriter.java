/*
 * Replaces stored EPG broadcasts through the broadcasts content provider. replaceBroadcasts checks
 * its arguments and wraps the list in an Observable. Its map step first deletes every row that
 * matches an incoming program or episode id, then bulk-inserts the new rows. Nothing runs until
 * subscription, and the singleton instance holds no state.
 */
package mobi.zennotix.android.medialaan.stievie.database.epg;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import rx.Observable;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.providers.BroadcastsContentProvider;

public final class BroadcastWriter {

    private static BroadcastWriter instance;

    public static BroadcastWriter getInstance() {
        if (instance == null) {
            instance = new BroadcastWriter();
        }
        return instance;
    }

    private BroadcastWriter() {

    }

    public static Observable<Boolean> replaceBroadcasts(Context context, List<EpgBroadcast> broadcasts) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }
        if (broadcasts == null) {
            return Observable.error(new IllegalArgumentException("List of broadcasts may not be null."));
        }
        // Null arguments are reported through onError rather than thrown. The delete and insert
        // happen only when a subscriber arrives, on whatever scheduler the caller picks.
        return Observable.<List<EpgBroadcast>>just(broadcasts)
                .map(broadcasts1 -> deleteAndInsertBroadcasts(context, broadcasts1));
    }

    private static Boolean deleteAndInsertBroadcasts(Context context, List<EpgBroadcast> broadcasts) {
        String[] programIds = new String[broadcasts.size()];
        String[] episodeIds = new String[broadcasts.size()];
        // The two counters advance separately, because a broadcast may carry a program, an
        // episode, both or neither.
        int index = 0;
        int episodeIndex = 0;
        for (EpgBroadcast broadcast : broadcasts) {
            // ids are quoted and escaped as SQL string literals
            if (broadcast.getProgram() != null) {
                programIds[index] = DatabaseUtils.sqlEscapeString(String.valueOf(broadcast.getProgram().getId()));
                index++;
            }
            if (broadcast.getEpisode() != null) {
                episodeIds[episodeIndex] = DatabaseUtils.sqlEscapeString(String.valueOf(broadcast.getEpisode().getId()));
                episodeIndex++;
            }


        }

        // Example: two broadcasts with programs 5 and 7 and episodes 9 and 10 give program_id IN
        // ('5','7') OR epg_episode_id IN ('9','10'). The quotes come from sqlEscapeString.
        String selection = "program_id IN (" + TextUtils.join(",", programIds) + ") OR epg_episode_id IN (" + TextUtils.join(",", episodeIds) + ")";
        context.getContentResolver().delete(BroadcastsContentProvider.contentUri, selection, null);

        // Every broadcast is inserted, including those that had no program or episode id to delete
        // by.
        ContentValues[] valuesArray = new ContentValues[broadcasts.size()];
        index = 0;
        for (EpgBroadcast broadcast : broadcasts) {
            valuesArray[index] = broadcast.getContentValues();
            index++;
        }

        // bulkInsert returns a row count, so any result, 0 included, yields true.
        return context.getContentResolver().bulkInsert(BroadcastsContentProvider.contentUri, valuesArray) >= 0;
    }
}
