/*
 * Singleton front end for the EPG REST API, built on a Retrofit EpgApiService. init must run once
 * before getInstance, which otherwise throws; later init calls are ignored. The constructor
 * derives its own OkHttp client from the one passed in, adds the API key interceptor, and wires
 * Gson parsing and RxJava call adapting. Each public method checks its input and reports bad input
 * as Observable.error instead of throwing. It then calls the matching service endpoint and, where
 * useful, maps the reply to the model the caller needs.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;

import rx.Observable;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.epg.builders.BroadcastsListParams;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.BroadcastType;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.EpgProductionSort;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.TimeSelectionMode;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Episode;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.BroadcastsListResult;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.EpgProductionsListResult;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.GetEpisodeResult;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.builders.EpgProductionListParams;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class EpgApiManager
{

    /**
     * Set only by init; until then getInstance throws.
     */
    private static EpgApiManager instance = null;

    private final EpgApiService epgApiService;

    public static EpgApiManager getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("You need to initialize EPGApiManager first in your Application class");
        } else
        {
            return instance;
        }
    }

    public static void init(final Context context,
                            final OkHttpClient client,
                            final ApiKeyInterceptor interceptor,
                            final RxJavaCallAdapterFactory rxJavaCallAdapterFactory)
    {
        // Only the first init takes effect; later arguments are silently dropped.
        if (instance == null)
        {
            // newBuilder gives a separate builder, so adding the interceptor does not change the
            // caller's client.
            instance = new EpgApiManager(context, client.newBuilder(), interceptor, rxJavaCallAdapterFactory);
        }
    }

    /***** PRIVATE CONSTRUCTOR *****/

    private EpgApiManager(final Context context,
                          final OkHttpClient.Builder okhttpClientBuilder,
                          final ApiKeyInterceptor apiKeyInterceptor,
                          final RxJavaCallAdapterFactory rxJavaCallAdapterFactory)
    {
        // Add the api key interceptor
        okhttpClientBuilder.addInterceptor(apiKeyInterceptor);

        // Retrofit resolves relative endpoint paths such as "broadcasts" against this base, which
        // must end in a slash.
        final String baseUrl = "https://epg.broadcaster.example/epg/v3/";

        // Json deserializer
        final GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(new GsonBuilder().create());
        // DI Okhttp client
        OkHttpClient client = okhttpClientBuilder.build();

        // Configure retrofit
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(gsonConverterFactory);

        // Create apiservice
        this.epgApiService = retrofitBuilder.build().create(EpgApiService.class);
    }

    /***** PUBLIC API's *****/

    /**
     * List all broadcasts specified by the BroadcastsListParams. Use {@link BroadcastsListParams.Builder} to create a new instance.
     */
    public final Observable<List<EpgBroadcast>> broadcastList(final BroadcastsListParams.Builder paramsBuilder)
    {
        // Sets a fixed field filter, image resolutions and OVERLAP time selection on the caller's
        // builder, replacing any values the caller set for these, then keeps only the broadcast
        // list from the result.
        return broadcastList(paramsBuilder
                .setFilter("response/broadcasts(id,channel,nicam,start,stop,rerun,blackout,geoblock,scheduleDate,episode(id,title,description,geoblock,blackout,number,display,broadcasts,summary,images,vodId),season(id,display,number,images),program(id,title,seasons))")
                .setImageResolutions("800x450,1520x855,vtm_large,large")
                .setTimeSelectionMode(TimeSelectionMode.OVERLAP)
                .build()).map(BroadcastsListResult::getEpgBroadcasts);
    }

    /**
     * List all broadcasts specified by the BroadcastsListParams. Use {@link BroadcastsListParams.Builder} to create a new instance.
     */
    public final Observable<BroadcastsListResult> broadcastList(final BroadcastsListParams params)
    {
        // Errors are emitted through the Observable so subscribers handle them on their error path
        // instead of catching exceptions.
        if (params == null)
        {
            return Observable.error(new IllegalStateException("Params cannot be null"));
        }

        try
        {
            // Only IllegalArgumentException from validation is turned into an error Observable;
            // any other exception is thrown to the caller.
            params.validate();
        } catch (IllegalArgumentException exception)
        {
            return Observable.error(exception);
        }

        // Arguments are positional and must follow the parameter order of
        // EpgApiService.broadcastList.
        return this.epgApiService.broadcastList(params.getFrom(),
                params.getUntil(),
                params.getChannels(),
                params.getFilter(),
                params.getImageResolutions(),
                params.getTimeSelectionMode(),
                params.getScheduleDay(),
                params.getEpisodeId(),
                params.getProgramId(),
                params.getSelection());
    }

    /**
     * Get a list of all productions by channel
     *
     * @param channel The channel id
     */
    public final Observable<EpgProductionsListResult> listAllProductionsByChannel(final String channel)
    {
        if (TextUtils.isEmpty(channel))
        {
            return Observable.error(new IllegalArgumentException("Channel may not be empty."));
        }

        // Create query params
        EpgProductionListParams.Builder paramsBuilder = new EpgProductionListParams.Builder();
        // The selection asks for every broadcast type; the sort is whatever the params builder
        // leaves by default.
        EpgProductionListParams params = paramsBuilder
                .setChannels(channel)
                .setSelection(BroadcastType.allValues()) // get all productions
                .build();

        // Uses the three-parameter productions endpoint, which sends no query, program or episode
        // filters.
        return this.epgApiService.productionsList(params.getChannels(), params.getSelection(), params.getSort());
    }

    /**
     * Search for the provided query inside all available channels.
     */
    public final Observable<EpgProductionsListResult> search(final Context context, final String query)
    {
        if (context == null)
        {
            return Observable.error(new IllegalArgumentException("Context cannot be null."));
        }
        if (TextUtils.isEmpty(query))
        {
            return Observable.error(new IllegalArgumentException("Query cannot be null or empty."));
        }

        // Each channel list the repository emits triggers one search across those channels, newest
        // airings first.
        return ChannelRepository.getInstance().getChannels(context, false)
                .flatMap((channels) ->
                {
                    return productionList(
                            // Query params
                            new EpgProductionListParams.Builder()
                                    .setQuery(query)
                                    .setChannels(channels)
                                    .setSort(EpgProductionSort.RECENTLY_AIRED_FIRST)
                                    .setSelection(BroadcastType.allValues())
                                    .build());
                });
    }

    /**
     * Passes the params straight to the six-parameter productions endpoint without validation.
     */
    public final Observable<EpgProductionsListResult> productionList(final EpgProductionListParams params)
    {
        return this.epgApiService.productionsList(params.getChannels(), params.getQuery(), params.getSelection(),
                params.getSort(), params.getProgramIds(), params.getEpisodeIds());
    }

    public final Observable<Episode> getEpisode(final String episodeId)
    {
        if (TextUtils.isEmpty(episodeId))
        {
            return Observable.error(new IllegalStateException("episodeId cannot be null or empty."));
        }

        // The episode id fills the URL path segment, and the reply is unwrapped to its Episode.
        return this.epgApiService.episode(episodeId).map(GetEpisodeResult::getEpisode);
    }
}
