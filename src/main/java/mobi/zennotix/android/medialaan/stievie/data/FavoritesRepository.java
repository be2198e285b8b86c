/*
 * Keeps favorites for one sub profile in step between the remote favorites API and the local
 * favorites database. Listing merges a live database query with an API fetch whose result is
 * written into the database before it is emitted, so callers get cached rows and then fresh ones.
 * Toggling either adds or deletes through the API and mirrors the change locally. A 400 error
 * saying the favorite already exists, or no longer exists, is treated as success. An in-memory
 * counter is seeded from the database by getFavoritesCounts, then adjusted by each successful add
 * or delete once it exists.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.zennotix.android.medialaan.stievie.api.errors.ErrorResponse;
import mobi.zennotix.android.medialaan.stievie.api.favorites.FavoritesApiManager;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.AddFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.DeleteFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ListFavoritesParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ToggleFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.DeleteFavoriteResult;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.ListFavoritesResult;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.database.favorites.FavoritesDatabase;
import mobi.zennotix.android.medialaan.stievie.database.counts.PvrRecordingCount;
import mobi.zennotix.android.medialaan.stievie.providers.FavoritesContentProvider;

import rx.Observable;

public final class FavoritesRepository {
    public static FavoritesRepository instance;
    /**
     * Null until getFavoritesCounts runs; while null, add and delete leave it alone and
     * buildCountMap returns an empty map.
     */
    private AtomicInteger favoritesCount;

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static FavoritesRepository getInstance() {
        if (instance == null) {
            instance = new FavoritesRepository();
        }
        return instance;
    }

    private FavoritesRepository() {

    }

    /**
     * Emits favorites for the sub profile in params from two sources: the content-provider query
     * on that sub profile's URI, and the API list. The final distinctUntilChanged drops any list
     * equal to the previous emission, whichever source produced it.
     */
    public static Observable<List<FavoriteItem>> listFavorites(final Context context, ListFavoritesParams params) {
        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));
        }

        Observable<ListFavoritesResult> fetchApi = fetchFavorites(context, params);

        Observable<List<FavoriteItem>> fromApi = fetchApi.map(ListFavoritesResult::getResponse);
        // initialises the favorites database singleton
        FavoritesDatabase.getInstance();
        Observable<List<FavoriteItem>> fromDb = CursorQuery.query(context, FavoriteItem.class,
                Uri.withAppendedPath(FavoritesContentProvider.subProfileIdUri, params.getSubProfileId()), true).distinctUntilChanged();

        return Observable.merge(fromDb, fromApi).distinctUntilChanged();
    }

    private static Observable<ListFavoritesResult> fetchFavorites(final Context context, final ListFavoritesParams params) {
        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));
        }

        // The API result is passed on only after cacheFavorites has handed it to the database, so
        // the database write happens before the caller sees the API list.
        return FavoritesApiManager.getInstance().list(context, params)
                .flatMap(result -> {
                    return cacheFavorites(context, params, result);
                });
    }

    /**
     * Sends the API response to the database replace call for the sub profile; the database's
     * boolean is dropped and passResult re-emits the original result.
     */
    private static Observable cacheFavorites(Context context, ListFavoritesParams params, ListFavoritesResult result) {
        return FavoritesDatabase.getInstance().replaceFavoritesForSubProfileId(context, result.getResponse(), params.getSubProfileId())
                .map(b -> {
                    return passResult(result, b);
                });
    }

    private static ListFavoritesResult passResult(ListFavoritesResult result, Boolean b) {
        return result;
    }

    /**
     * Branches on isFavorite(): true adds, false deletes. Null arguments and validation exceptions
     * come back as error Observables rather than being thrown, so callers see every failure
     * through onError.
     */
    public final Observable<Boolean> toggleFavorite(Context context, ToggleFavoriteParams toggleParams) {
        final AddFavoriteParams favoriteParams = toggleParams;

        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));

        } else if (toggleParams == null) {
            return Observable.error(new IllegalStateException("AddFavoriteParams may not be null."));
        }

        try {
            toggleParams.validate();
        } catch (Exception e) {
            return Observable.error(e);
        }

        if (toggleParams.isFavorite()) {
            if (context == null) {
                return Observable.error(new IllegalStateException("Context may not be null."));
            } else if (favoriteParams == null) {
                return Observable.error(new IllegalStateException("AddFavoriteParams may not be null."));
            }

            // Add chain: API add, then enrich the returned item, then store it locally and emit
            // true. Any failure goes to handleAddError. The counter is incremented only on the
            // stored path, not when a duplicate is recovered, because doOnNext sits before
            // onErrorResumeNext.
            return FavoritesApiManager.getInstance().add(favoriteParams)
                    .flatMap(favorite -> {
                        return mergeFavoriteDetails(context, favorite);
                    })
                    .flatMap(favorite -> {
                        return saveAddedFavorite(context, favoriteParams, favorite);
                    })
                    .doOnNext(b -> {
                        incrementCount(b);
                    }).onErrorResumeNext(e -> {
                        return handleAddError(context, favoriteParams, e);
                    });

        } else {
            final DeleteFavoriteParams removeParams = new DeleteFavoriteParams.Builder(toggleParams).build();

            if (context == null) {
                return Observable.error(new IllegalStateException("Context may not be null."));
            } else if (removeParams == null) {
                return Observable.error(new IllegalStateException("DeleteFavoriteParams may not be null."));
            }

            // Delete chain: a "not found" API error becomes a result first, so the local row is
            // still removed when the server no longer had it. The counter is decremented for every
            // emitted value, whatever its boolean.
            return FavoritesApiManager.getInstance().delete(removeParams)
                    .onErrorResumeNext(e -> {
                        return treatMissingAsDeleted(e);
                    }).flatMap(result -> {
                        return deleteFavoriteFromDb(context, removeParams, result);
                    }).doOnNext(b -> {
                        decrementCount(b);
                    });
        }
    }

    /**
     * Wraps the single item in a list because mergeItemDetails takes a list, then unwraps the
     * first element of the answer.
     */
    private static Observable<FavoriteItem> mergeFavoriteDetails(Context context, FavoriteItem favorite) {
        List<FavoriteItem> favorites = Collections.singletonList(favorite);

        return FavoritesApiManager.getInstance().mergeItemDetails(context, favorites)
                .map(favoriteList -> {
                    return firstItem(favoriteList);
                });
    }

    private static FavoriteItem firstItem(List favoriteList) {
        // Expects a non-empty list; on an empty list get(0) throws inside map, so the add chain
        // gets an error that handleAddError then receives.
        return (FavoriteItem)favoriteList.get(0);
    }

    /**
     * Stores the enriched favorite under the sub profile in params; whatever the database emits is
     * replaced by true.
     */
    private static Observable<Boolean> saveAddedFavorite(Context context, AddFavoriteParams favoriteParams, FavoriteItem favorite) {
        return FavoritesDatabase.getInstance().addFavorite(context, favorite, favoriteParams.getSubProfileId())
                .map(b -> {
                    return returnTrue(b);
                });
    }

    private static Boolean returnTrue(Boolean b) {
        return true;
    }

    private void incrementCount(Boolean b) {
        if (favoritesCount != null) {
            favoritesCount.incrementAndGet();
        }
    }

    /**
     * Detects a duplicate add: a parsed 400 response with an error whose message matches the
     * "already favorited" text, ignoring case. In that case the list is fetched again, which also
     * rewrites the database, and true is emitted. Any other error, or one that does not parse, is
     * re-emitted unchanged.
     */
    private Observable handleAddError(Context context, AddFavoriteParams favoriteParams, Throwable e) {
        boolean duplicate = false;
        final ErrorResponse errorResponse = ErrorResponse.parse(e);
        if (errorResponse != null && errorResponse.getErrorDefinition().getCode() == 400) {
            for (final ErrorResponse.Error error : errorResponse.getErrorDefinition().getErrors()) {
                if ("this sub profile already favorited given asset_id".equalsIgnoreCase(error.getMessage())) {
                    duplicate = true;
                    break;
                }
            }
        }

        if (duplicate) {
            return fetchFavorites(context, favoriteParams)
                    .map(result -> {
                        return ignoreResultTrue(result);
                    });
        } else {
            return Observable.error(e);
        }
    }

    private static Boolean ignoreResultTrue(ListFavoritesResult result) {
        return true;
    }

    /**
     * Same pattern for deletes: a 400 with the "no such favorite" message becomes a
     * DeleteFavoriteResult built with true, so the chain continues to the local delete. Other
     * errors pass through.
     */
    private static Observable<DeleteFavoriteResult> treatMissingAsDeleted(final Throwable error) {
        boolean doesntExist = false;
        final ErrorResponse errorResponse = ErrorResponse.parse(error);
        if (errorResponse != null && errorResponse.getErrorDefinition().getCode() == 400) {
            for (final ErrorResponse.Error errorDefinition : errorResponse.getErrorDefinition().getErrors()) {
                if ("no such favorite found for given sub profile".equalsIgnoreCase(errorDefinition.getMessage())) {
                    doesntExist = true;
                    break;
                }
            }
        }

        if (doesntExist) {
            return Observable.just(new DeleteFavoriteResult(true));
        } else {
            return Observable.error(error);
        }
    }

    /**
     * Deletes local rows matching asset, user and sub profile through the sub profile's content
     * URI; the three placeholders bind in order to assetId, uid and subProfileId. The delete runs
     * when flatMap calls this method, not on subscription.
     */
    private static Observable<Boolean> deleteFavoriteFromDb(Context context, DeleteFavoriteParams removeParams, DeleteFavoriteResult result) {
        // initialises the favorites database singleton
        FavoritesDatabase.getInstance();
        final String subProfileId = removeParams.getSubProfileId();
        final String assetId = removeParams.getAssetId();
        final String uid = removeParams.getUid();

        Observable<Boolean> deleted;
        if (context == null) {
            deleted = Observable.error(new IllegalStateException("Context may not be null."));
        } else {
            final Uri uri = Uri.withAppendedPath(FavoritesContentProvider.contentUri, subProfileId);
            final String[] selectionArgs = {assetId, uid, subProfileId};
            deleted = Observable.just(Boolean.valueOf(context.getContentResolver()
                    .delete(uri, "asset_id = ? AND user_id = ? AND sub_profile_id = ?", selectionArgs) > 0));
        }

        // The row-deletion outcome b is not used; the emitted value depends only on the API
        // result.
        return deleted
                .map(b -> {
                    return isStillFavorite(result, b);
                });
    }

    /**
     * Returns false when result is null, otherwise the negation of getResponse(); success is
     * ignored.
     */
    private static Boolean isStillFavorite(DeleteFavoriteResult result, Boolean success) {
        return result != null && !result.getResponse();
    }

    private void decrementCount(Boolean b) {
        if (favoritesCount != null) {
            favoritesCount.decrementAndGet();
        }
    }

    /**
     * If the counter exists, answers at once from memory. Otherwise it resets the counter to zero,
     * loads the stored total from the database summary and emits the map. Adds or deletes that
     * land between the reset and the load are overwritten by set.
     */
    public synchronized final Observable<Map<String, String>> getFavoritesCounts(final Context context) {
        if (!buildCountMap().isEmpty()) {
            return Observable.just(buildCountMap());
        }

        favoritesCount = new AtomicInteger();

        return FavoritesDatabase.getInstance().getFavoriteSummary(context)
                .map(pvrRecordingCount -> {
                    return loadCount(pvrRecordingCount);
                });
    }

    /**
     * Relies on favoritesCount having been created by getFavoritesCounts before this map runs.
     */
    private Map loadCount(PvrRecordingCount pvrRecordingCount) {
        favoritesCount.set(pvrRecordingCount.count);
        return buildCountMap();
    }

    private Map<String, String> buildCountMap() {
        final Map<String, String> result = new HashMap<>();
        if (favoritesCount != null) {
            // Negative counts are clamped, so a counter at -1 appears as "0" under the single key
            // favorites_count.
            result.put("favorites_count", String.valueOf(Math.max(0, favoritesCount.intValue())));
        }
        return result;
    }
}
