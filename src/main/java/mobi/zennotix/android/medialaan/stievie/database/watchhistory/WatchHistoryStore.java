/*
 * Writes watch history items for one sub-profile as one bulk insert through the watch history
 * content provider, wrapped in an Observable. A null context or list yields an error; otherwise
 * the insert runs on subscription and emits true.
 */
package mobi.zennotix.android.medialaan.stievie.database.watchhistory;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import rx.Observable;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.watch_history.models.WatchHistoryItem;
import mobi.zennotix.android.medialaan.stievie.providers.WatchHistoryContentProvider;

public final class WatchHistoryStore {

    public static WatchHistoryStore instance;

    public WatchHistoryStore() {

    }

    public static Observable<Boolean> addWatchHistory(Context context, List<WatchHistoryItem> watchHistoryItems, String subProfileId) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        // An empty list is not rejected here; it reaches bulkInsert as a zero-length array.
        if (watchHistoryItems == null) {
            return Observable.error(new IllegalArgumentException("The list of watch history items to add may not be null."));
        }

        // the whole list is emitted as one item
        return Observable.<List<WatchHistoryItem>>just(watchHistoryItems).map(whi -> insertWatchHistory(subProfileId, context, whi));
    }

    private static Boolean insertWatchHistory(String subProfileId, Context context, List<WatchHistoryItem> watchHistoryItems) {
        ContentValues[] contentValues = new ContentValues[watchHistoryItems.size()];
        for (int i = 0; i < watchHistoryItems.size(); i++) {
            WatchHistoryItem item = watchHistoryItems.get(i);
            contentValues[i] = item.getContentValues();
        }

        // The sub-profile id goes into the URI path, appended after subProfileIdUri.
        Uri contentUri = Uri.withAppendedPath(WatchHistoryContentProvider.subProfileIdUri, subProfileId);
        context.getContentResolver().bulkInsert(contentUri, contentValues);

        // The inserted row count is ignored.
        return true;
    }

}
