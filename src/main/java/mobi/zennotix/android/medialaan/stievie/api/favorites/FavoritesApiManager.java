/*
 * Process-wide client for the favorites REST service, built once through init and read through
 * getInstance. Its requests go through a copy of the shared OkHttp client with a token interceptor
 * and authenticator added. Listing loads the channels, pages through favorites 100 at a time,
 * enriches each page with production details from the EPG API and folds all pages into one result.
 * Adding and deleting are single calls made after their params validate.
 */
package mobi.zennotix.android.medialaan.stievie.api.favorites;

import android.content.Context;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.BroadcastType;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.AddFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.DeleteFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ListFavoritesParams;
import mobi.zennotix.android.medialaan.stievie.api.favorites.models.FavoriteItem;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.AddFavoriteResult;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.DeleteFavoriteResult;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.ListFavoritesResult;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenAuthenticator;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.builders.EpgProductionListParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideosListParams;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class FavoritesApiManager {
    private static FavoritesApiManager instance;
    private final FavoritesApiService favoritesApiService;

    public static FavoritesApiManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You need to initialize FavoritesApiManager first in your Application class");
        }

        return instance;
    }

    public static void init(Context context, OkHttpClient okHttpClient, GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        // Later init calls are ignored, so the client, converter and call adapter from the first
        // call stay in use.
        if (instance == null) {
            // newBuilder copies the shared client's setup, so the interceptor and authenticator
            // added below apply only to this service's client, not the shared one.
            instance = new FavoritesApiManager(context, okHttpClient.newBuilder(), gsonConverterFactory, rxJavaCallAdapterFactory);
        }
    }

    private FavoritesApiManager(Context context, OkHttpClient.Builder builder, GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        // UserRepository.getInstance is called at construction, so the token interceptor holds
        // whatever instance exists when init runs.
        final UserRepository userRepository = UserRepository.getInstance();

        // Add the interceptor to OkHttpClient
        builder.addInterceptor(new TokenInterceptor(userRepository));
        // OkHttp consults the authenticator when a response comes back 401, while the interceptor
        // runs on every request.
        builder.authenticator(new TokenAuthenticator());

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://favorites.service.example/favorites/v1/")
                .client(builder.build())
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(gsonConverterFactory)
                .build();

        favoritesApiService = retrofit.create(FavoritesApiService.class);
    }

    /**
     * Retrieve the favorites for a given user.
     *
     * @param context Current Context.
     * @param params  Parameters for the API request.
     * @return Observable containing the favorites in an {@link ListFavoritesResult}.
     */
    public final Observable<ListFavoritesResult> list(Context context, ListFavoritesParams params) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("context cannot be null"));
        }

        // Check input parameters
        if (params == null) {
            return Observable.error(new IllegalArgumentException("ListFavoritesParams cannot be null."));
        } else {
            // Unlike add and delete, an exception thrown by validate here reaches the caller
            // directly instead of arriving as an Observable error.
            params.validate();
        }

        final ChannelRepository channelRepository = ChannelRepository.getInstance();

        // Favorites are filtered by channel, so the channels are fetched first and formatted into
        // the single string the channels query takes; paging then starts at offset 0.
        return channelRepository.getChannels(context, false)
                .map(VideosListParams::formatChannels)
                .flatMap(channels -> {
                    return listWithAutoPaging(context, params, 0, channels);
                });
    }

    /**
     * Fetches all pages of favorites (100 per page) and merges the item details from the epg API
     * into a single {@link ListFavoritesResult}.
     */
    private Observable<ListFavoritesResult> listWithAutoPaging(Context context, ListFavoritesParams params, int offset, String channels) {
        // The limit is fixed at 100, and the check below uses the same number to decide whether
        // another page may exist.
        return favoritesApiService.list(params.getUid(), params.getSubProfileId(), offset, 100, channels)
                .concatMap(listFavoritesResult -> {
                    // A page of exactly 100 items requests the next offset and concatenates it
                    // after this page, and anything shorter ends the recursion. Example: 250
                    // favorites load as offsets 0, 100 and 200, returning 100, 100 and 50, and the
                    // third page stops it; with exactly 200, a request at offset 200 is still
                    // sent.
                    if (listFavoritesResult != null && listFavoritesResult.getResponse() != null && listFavoritesResult.getResponse().size() == 100) {
                        Observable<ListFavoritesResult> obsFavoritesOnNextPage = listWithAutoPaging(context, params, offset + 100, channels);
                        return Observable.concat(Observable.just(listFavoritesResult), obsFavoritesOnNextPage);
                    } else {
                        return Observable.just(listFavoritesResult);
                    }
                })
                .concatMap((result) -> {
                    return mergeItemDetails(context, result.getResponse()).map(favoriteItems -> {
                        result.setResponse(favoriteItems);
                        return result;
                    });
                })
                .collect(ListFavoritesResult::new, ListFavoritesResult::merge);
    }

    /**
     * API doesn't give us the full data that we need.
     * We first need to fetch the base data, but we will need a to search for more details based on the existing list.
     * Because the epg API is a separate API, we will need to do that search ourselves.
     */
    public final Observable<List<FavoriteItem>> mergeItemDetails(Context context, List<FavoriteItem> favoriteItems) {
        // Empty or null input completes without emitting, so downstream steps receive no value for
        // it.
        if (CollectionUtils.isEmpty(favoriteItems)) {
            return Observable.empty();
        }

        final List<String> parentSeriesIds = new ArrayList<>();
        final List<String> itemIds = new ArrayList<>();

        // Favorites of type parentSeriesOID are looked up as program ids and every other type as
        // an episode id, so one production request covers both.
        for (FavoriteItem favoriteItem : favoriteItems) {
            if (FavoritesSchema.FavoriteGroup.parentSeriesOID == favoriteItem.getType()) {
                parentSeriesIds.add(favoriteItem.getAssetId());
            } else {
                itemIds.add(favoriteItem.getAssetId());
            }
        }

        final ChannelRepository channelRepository = ChannelRepository.getInstance();

        return channelRepository.getChannels(context, false)
                .flatMap(channels -> {
                    final EpgApiManager epgApiManager = EpgApiManager.getInstance();

                    // The selection covers every BroadcastType value, so the lookup is not
                    // narrowed by broadcast type.
                    final EpgProductionListParams epgProductionListParams = new EpgProductionListParams.Builder()
                            .setChannels(channels)
                            .setEpisodeIds(itemIds)
                            .setProgramIds(parentSeriesIds)
                            .setSelection(BroadcastType.allValues())
                            .build();

                    return epgApiManager.productionList(epgProductionListParams)
                            .map(epgProductionsResult -> {
                                // ListFavoritesResult.merge combines the original favorites with
                                // the returned productions into the list that replaces the page's
                                // items.
                                return ListFavoritesResult.merge(favoriteItems, epgProductionsResult.getEpgProductions());
                            });
                });
    }

    /**
     * Add a favorite for a given user.
     *
     * @param params Parameters for the API request.
     * @return Observable containing the added {@link FavoriteItem}.
     */
    public final Observable<FavoriteItem> add(AddFavoriteParams params) {
        if (params == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        // Check input parameters
        try {
            // Validation errors are caught and emitted as the Observable's error, so nothing is
            // sent to the service when the params are invalid.
            params.validate();
        } catch (Exception e) {
            return Observable.error(e);
        }

        return favoritesApiService.add(params.getUid(), params.getSubProfileId(), params.getJsonBody())
                .map(AddFavoriteResult::getResponse);
    }

    /**
     * Delete a favorite for a given user.
     *
     * @param params Parameters for the API request.
     * @return Observable.
     */
    public final Observable<DeleteFavoriteResult> delete(DeleteFavoriteParams params) {
        if (params == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        // Check input parameters
        try {
            params.validate();
        } catch (Exception e) {
            return Observable.error(e);
        }

        // Type and asset id become path segments of the delete URL, after the user id and sub
        // profile id.
        return favoritesApiService.delete(params.getUid(), params.getSubProfileId(), params.getType(), params.getAssetId());
    }
}
