package mobi.zennotix.android.medialaan.stievie.database.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import d.c_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.database.counts.PvrRecordingCount;
import mobi.zennotix.android.medialaan.stievie.providers.FavoritesContentProvider;

/**
 * Favorite reads and writes go through the content provider. Every public operation is static, so
 * the instance from getInstance holds no state.
 */
public final class FavoritesRepository {
    private static FavoritesRepository instance;

    public static FavoritesRepository getInstance() {
        if (FavoritesRepository.instance == null)
            FavoritesRepository.instance = new FavoritesRepository();

        return FavoritesRepository.instance;
    }

    private FavoritesRepository() {
        // Not available from outside
    }

    /**
     * Checks if a given series is on the favorites list
     *
     * @param context    the context
     * @param seriesOID the series to check
     * @return Observable return Boolean.TRUE if the series is on the favorites list or Boolean.FALSE if not, or an error if something went wrong
     */
    public static c_2<Boolean> isSeriesFavorite(Context context, String seriesOID) {
        // A null or empty id is returned as an error value, so callers never get a thrown
        // exception from here.
        if (TextUtils.isEmpty(seriesOID)) {
            return c_2.a(new IllegalArgumentException("parentSeriesOID cannot be null or empty"));
        }

        // Yields true when at least one row matches asset_id. A null result list counts as not a
        // favorite.
        return CursorQuery.query(context, FavoriteItem.class, FavoritesContentProvider.contentUri, true,
                "favorites.asset_id = ? ",
                new String[]{seriesOID})
                .d(items -> items != null && items.size() > 0)
                .d(500L, TimeUnit.MILLISECONDS)
                .d();
    }

    public static c_2<PvrRecordingCount> getFavoriteSummary(Context context) {
        if (context == null) {
            return c_2.a(new IllegalArgumentException("Context may not be null."));
        }

        // Only the first row is read, so the count uri must always return at least one row.
        return CursorQuery.query(context, PvrRecordingCount.class, FavoritesContentProvider.countUri, false)
                .d(items -> items.get(0));
    }

    public static c_2<Boolean> addFavorite(final Context context, final FavoriteItem favorite, String subProfileID) {
        if (context == null) {
            return c_2.a(new IllegalStateException("Context may not be null."));
        }

        if (TextUtils.isEmpty(subProfileID)) {
            return c_2.a(new IllegalArgumentException("The sub profile id may not be empty."));
        }
        // A null favorite yields FALSE rather than an error, unlike a null context or an empty sub
        // profile id.
        if (favorite == null) {
            return c_2.a(Boolean.FALSE);
        }

        return c_2.a(favorite).d(favorite1 -> {
            // The sub profile id becomes the last path segment of the insert uri.
            final Uri insertUri = Uri.withAppendedPath(FavoritesContentProvider.subProfileIdUri,
                    subProfileID);
            context.getContentResolver().insert(insertUri, favorite1.getContentValues());
            // Reports true whatever the insert returned.
            return true;
        });
    }

    public static c_2<Boolean> replaceFavorites(final Context context, final List<FavoriteItem> favorites, final String sub_profile_id) {
        if (context == null) {
            return c_2.a(new IllegalStateException("Context may not be null."));
        }

        if (TextUtils.isEmpty(sub_profile_id)) {
            return c_2.a(new IllegalArgumentException("The sub profile id may not be empty."));
        }

        // emit the whole list as a single item
        return c_2.<List<FavoriteItem>>a(favorites).d(favorites1 -> {
            // Tests the captured list, not favorites1. An empty or null list removes every
            // favorite of this sub profile and reports false, even when rows were deleted.
            if (CollectionUtils.isEmpty(favorites)) {
                context.getContentResolver().delete(FavoritesContentProvider.contentUri,
                        "sub_profile_id = ?",
                        new String[]{sub_profile_id});
                return false;
            } else {
                // This branch deletes nothing first; the rows are only bulk inserted under the sub
                // profile uri.
                final Uri uri = Uri.withAppendedPath(FavoritesContentProvider.subProfileIdUri,
                        sub_profile_id);
                final ContentValues[] values = new ContentValues[favorites1.size()];
                for (int i = 0; i < favorites1.size(); i++) {
                    values[i] = favorites1.get(i).getContentValues();
                }

                final int changed = context.getContentResolver()
                        .bulkInsert(uri, values);
                // True only when the provider reports at least one inserted row.
                return changed > 0;
            }
        });
    }
}
