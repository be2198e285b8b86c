/*
 * Keeps the local watch history in step with the server. Listing fetches the history through
 * WatchHistoryApiManager, saves its items in WatchHistoryStore under the requested sub-profile,
 * and passes the server result on unchanged. Updating sends the change, then lists the history
 * again with the same parameters so the local store is refreshed, and emits the original update
 * result once that has finished. A null context gives an error Observable and no request is made.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;

import mobi.zennotix.android.medialaan.stievie.api.watch_history.WatchHistoryApiManager;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.ListWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.UpdateWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.ListWatchHistoryResult;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.UpdateWatchHistoryResult;
import mobi.zennotix.android.medialaan.stievie.database.watchhistory.WatchHistoryStore;

import rx.Observable;
import rx.functions.Func1;

/**
 * Use cases for running fetching the watch history
 * and storing it in the local database.
 */
public final class WatchHistoryUseCase {

    private static WatchHistoryUseCase instance;

    private WatchHistoryUseCase() {
    }

    public static WatchHistoryUseCase getInstance() {
        if (instance == null) {
            instance = new WatchHistoryUseCase();
        }
        return instance;
    }

    /**
     * The second argument to list is passed as true. The save flag from the store is not checked,
     * so the result is emitted even if saving reports false.
     */
    public static Observable<ListWatchHistoryResult> listWatchHistory(final Context context, final ListWatchHistoryParams params) {

        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context cannot be null."));
        }
        return WatchHistoryApiManager
                .getInstance()
                .list(params, true)
                .flatMap(new Func1<ListWatchHistoryResult, Observable<ListWatchHistoryResult>>() {
                    @Override
                    public Observable<ListWatchHistoryResult> call(final ListWatchHistoryResult listWatchHistoryResult) {
                        return storeWatchHistory(context, params, listWatchHistoryResult);
                    }
                });
    }

    /**
     * Creates WatchHistoryStore.instance if it is missing before calling the static
     * addWatchHistory. Items are saved under the sub-profile id taken from the request parameters.
     */
    private static Observable<ListWatchHistoryResult> storeWatchHistory(Context context, ListWatchHistoryParams params, final ListWatchHistoryResult result) {
        if (WatchHistoryStore.instance == null) {
            WatchHistoryStore.instance = new WatchHistoryStore();
        }

        return WatchHistoryStore
                .addWatchHistory(context, result.getResponse().getWatchHistoryItems(), params.getSubProfileId())
                .map(new Func1<Boolean, ListWatchHistoryResult>() {
                    @Override
                    public ListWatchHistoryResult call(Boolean saved) {
                        return getListResult(result, saved);
                    }
                });
    }

    /**
     * An error in the follow-up listing fails this Observable too, even when the update itself
     * succeeded.
     */
    public static Observable<UpdateWatchHistoryResult> updateWatchHistory(final Context context, final UpdateWatchHistoryParams params) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }

        return WatchHistoryApiManager
                .getInstance()
                .update(params)
                .flatMap(new Func1<UpdateWatchHistoryResult, Observable<UpdateWatchHistoryResult>>() {
                    @Override
                    public Observable<UpdateWatchHistoryResult> call(final UpdateWatchHistoryResult updateResult) {
                        return refreshWatchHistory(context, params, updateResult);
                    }
                });

    }

    /**
     * The UpdateWatchHistoryParams object is handed to listWatchHistory as the listing parameters,
     * so the listing uses the same sub-profile id. The listing's result is dropped in favour of
     * updateResult.
     */
    private static Observable<UpdateWatchHistoryResult> refreshWatchHistory(Context context, UpdateWatchHistoryParams params, final UpdateWatchHistoryResult updateResult) {
        WatchHistoryUseCase watchHistoryUseCase = WatchHistoryUseCase.getInstance();
        return watchHistoryUseCase
                .listWatchHistory(context, params)
                .map(new Func1<ListWatchHistoryResult, UpdateWatchHistoryResult>() {
                    @Override
                    public UpdateWatchHistoryResult call(ListWatchHistoryResult listWatchHistoryResult) {
                        return getUpdateResult(updateResult, listWatchHistoryResult);
                    }
                });
    }

    private static ListWatchHistoryResult getListResult(ListWatchHistoryResult result, Boolean saved) {
        return result;
    }

    private static UpdateWatchHistoryResult getUpdateResult(UpdateWatchHistoryResult updateResult, ListWatchHistoryResult listWatchHistoryResult) {
        return updateResult;
    }
}
