/*
 * Builds one Retrofit client for the watch-history endpoints and exposes list and update calls as
 * RxJava observables. init must run before getInstance, which throws until then, and later init
 * calls are ignored. The HTTP client is derived from the caller's OkHttpClient, with token
 * authentication and an API key added before Retrofit creates the service proxy. list validates
 * its params and forces a page size of 10. When getAll is set, list keeps requesting pages by
 * changing the same params object, then merges every page into one result.
 */
package mobi.zennotix.android.medialaan.stievie.api.watch_history;

import android.content.Context;

import rx.Observable;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenAuthenticator;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.ListWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.UpdateWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.ListWatchHistoryResult;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.UpdateWatchHistoryResult;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class WatchHistoryApiManager {

    /**
     * Set only by init and null until then.
     */
    private static WatchHistoryApiManager instance;

    private final WatchHistoryApiService watchHistoryApiService;

    public static WatchHistoryApiManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You need to initialize WatchHistoryApiManager first in your Application class");
        }
        return instance;
    }

    public static void init(Context context, OkHttpClient okHttpClient,
                            ApiKeyInterceptor apiKeyInterceptor,
                            GsonConverterFactory gsonConverterFactory,
                            RxJavaCallAdapterFactory rxAdapterFactory) {
        // Only the first call builds the manager, so later calls with other arguments have no
        // effect.
        if (instance == null)
            instance = new WatchHistoryApiManager(context, okHttpClient.newBuilder(), apiKeyInterceptor, gsonConverterFactory, rxAdapterFactory);
    }

    /**
     * newBuilder starts from the caller's client settings, so interceptors added here leave the
     * original client unchanged.
     */
    private WatchHistoryApiManager(Context context, OkHttpClient.Builder okHttpClientBuilder, ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxAdapterFactory) {
        okHttpClientBuilder.authenticator(new TokenAuthenticator());

        final UserRepository userRepository = UserRepository.getInstance();
        // Application interceptors run in the order they are added, so the token interceptor sees
        // each request before the API key interceptor does.
        okHttpClientBuilder.addInterceptor(new TokenInterceptor(userRepository));
        okHttpClientBuilder.addInterceptor(apiKeyInterceptor);

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://history.broadcaster.example/history/v2/")
                .client(okHttpClientBuilder.build())
                .addCallAdapterFactory(rxAdapterFactory)
                .addConverterFactory(gsonConverterFactory)
                .build();

        watchHistoryApiService = retrofit.create(WatchHistoryApiService.class);
    }

    /**
     * Emits one merged result after all requested pages complete. Invalid params arrive as an
     * error signal rather than a thrown exception.
     */
    public final Observable<ListWatchHistoryResult> list(final ListWatchHistoryParams params, boolean getAll) {
        // Validate params
        if (params == null) {
            return Observable.error((new IllegalArgumentException("params cannot be null")));
        }

        try {
            params.validate();
        } catch (Exception e) {
            return Observable.error(e);
        }

        // request pages of 10 items
        params.getBuilder().setLimit(10);

        // Each recursive call re-enters list, so validation and the limit of 10 are applied again
        // before the next page is requested.
        return watchHistoryApiService.list(params.getUid(), params.getSubProfileId(), params.getType(), params.getFields(), params.getIds(),
                params.getOffset(), params.getLimit(), params.getSort(), params.getSortOrder())
                .concatMap(listWatchHistoryResult -> {
                    // check if there's is more to get
                    if (!getAll || params.getLimit() <= 0 || listWatchHistoryResult == null ||
                            listWatchHistoryResult.getResponse() == null ||
                            CollectionUtils.isEmpty(listWatchHistoryResult.getResponse().getWatchHistoryItems())) {
                        // Paging stops on an empty or missing page, not on a short one. If the
                        // pages at offsets 0 and 10 hold items, a third request at offset 20 that
                        // returns nothing ends the chain.
                        return Observable.just(listWatchHistoryResult);
                    }
                    // modify pagination and get more
                    params.getBuilder().setOffset(params.getOffset() + params.getLimit());
                    // The offset set just above is stored in the shared params, so the recursive
                    // call fetches the next page, and the caller's params keep the advanced offset
                    // afterwards.
                    final Observable<ListWatchHistoryResult> observable = list(params, getAll);
                    // This page is emitted first and the already merged remainder second, which
                    // keeps page order for the collect below.
                    return Observable.concat(Observable.just(listWatchHistoryResult), observable);
                })
                .collect(ListWatchHistoryResult::new, ListWatchHistoryResult::merge);
    }

    /**
     * Checks uid, sub-profile, asset id, marker and device id before posting, and returns any
     * failure as an error observable.
     */
    public final Observable<UpdateWatchHistoryResult> update(final UpdateWatchHistoryParams params) {
        // Validate params
        if (params == null) {
            return Observable.error((new IllegalArgumentException("params cannot be null")));
        }

        try {
            params.validate();
        } catch (Exception e) {
            return Observable.error(e);
        }

        return watchHistoryApiService.update(params.getUid(), params.getSubProfileId(), params.getJsonBody(), params.getDeviceId());
    }

}
