/*
 * Reads and writes favorite items through FavoritesContentProvider and returns RxJava Observables
 * from static methods. Queries run through CursorQuery and are reduced to a boolean or a single
 * count row. Writes build ContentValues from each FavoriteItem and call the ContentResolver inside
 * a map step, so the insert or delete happens only when the Observable is subscribed. Writes for a
 * sub profile go to subProfileIdUri with the sub profile id appended as a path segment.
 */
package mobi.zennotix.android.medialaan.stievie.database.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import rx.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.database.counts.PvrRecordingCount;
import mobi.zennotix.android.medialaan.stievie.providers.FavoritesContentProvider;

public final class FavoritesDatabase {
    private static FavoritesDatabase instance;

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static FavoritesDatabase getInstance() {
        if (FavoritesDatabase.instance == null)
            FavoritesDatabase.instance = new FavoritesDatabase();

        return FavoritesDatabase.instance;
    }

    private FavoritesDatabase() {
        // Not available from outside
    }

    /**
     * Checks if a given series is on the favorites list
     *
     * @param context    the context
     * @param seriesOID the series to check
     * @return Observable return Boolean.TRUE if the series is on the favorites list or Boolean.FALSE if not, or an error if something went wrong
     */
    public static Observable<Boolean> isSeriesFavorite(Context context, String seriesOID) {
        if (TextUtils.isEmpty(seriesOID)) {
            return Observable.error(new IllegalArgumentException("parentSeriesOID cannot be null or empty"));
        }

        // Filters on asset_id with a bound argument and observes changes, and any non-empty result
        // counts as a favorite. sample emits at most the latest value per 500 ms window, and
        // distinctUntilChanged then suppresses repeats. As a result, a burst of change
        // notifications collapses to one update, and only real flips such as false to true reach
        // subscribers.
        return CursorQuery.query(context, FavoriteItem.class, FavoritesContentProvider.contentUri, true,
                "favorites.asset_id = ? ",
                new String[]{seriesOID})
                .map(items -> items != null && items.size() > 0)
                .sample(500L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged();
    }

    public static Observable<PvrRecordingCount> getFavoriteSummary(Context context) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        // Queries the count URI once without observing and takes the first row. An empty result
        // makes get(0) throw, which map delivers as onError.
        return CursorQuery.query(context, PvrRecordingCount.class, FavoritesContentProvider.countUri, false)
                .map(items -> items.get(0));
    }

    public static Observable<Boolean> addFavorite(final Context context, final FavoriteItem favorite, String subProfileID) {
        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));
        }

        if (TextUtils.isEmpty(subProfileID)) {
            return Observable.error(new IllegalArgumentException("The sub profile id may not be empty."));
        }
        // A null favorite is not treated as an error: it yields FALSE without touching the
        // database.
        if (favorite == null) {
            return Observable.just(Boolean.FALSE);
        }

        // Emits true once insert returns, without inspecting the Uri it gives back; an exception
        // from the provider becomes onError.
        return Observable.just(favorite).map(favorite1 -> {
            final Uri insertUri = Uri.withAppendedPath(FavoritesContentProvider.subProfileIdUri,
                    subProfileID);
            context.getContentResolver().insert(insertUri, favorite1.getContentValues());
            return true;
        });
    }

    public static Observable<Boolean> replaceFavoritesForSubProfileId(final Context context, final List<FavoriteItem> favorites, final String sub_profile_id) {
        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));
        }

        if (TextUtils.isEmpty(sub_profile_id)) {
            return Observable.error(new IllegalArgumentException("The sub profile id may not be empty."));
        }

        // emit the whole list as a single item
        return Observable.<List<FavoriteItem>>just(favorites).map(favorites1 -> {
            // A null or empty list deletes every favorite row of this sub profile and emits false.
            // The check reads the captured favorites, which is the same list favorites1 carries.
            if (CollectionUtils.isEmpty(favorites)) {
                context.getContentResolver().delete(FavoritesContentProvider.contentUri,
                        "sub_profile_id = ?",
                        new String[]{sub_profile_id});
                return false;
            } else {
                final Uri uri = Uri.withAppendedPath(FavoritesContentProvider.subProfileIdUri,
                        sub_profile_id);
                final ContentValues[] values = new ContentValues[favorites1.size()];
                for (int i = 0; i < favorites1.size(); i++) {
                    values[i] = favorites1.get(i).getContentValues();
                }

                // Emits true only when the provider reports at least one inserted row; this branch
                // issues no delete of its own.
                final int changed = context.getContentResolver()
                        .bulkInsert(uri, values);
                return changed > 0;
            }
        });
    }
}
