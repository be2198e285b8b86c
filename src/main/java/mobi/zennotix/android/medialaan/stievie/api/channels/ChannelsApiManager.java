/*
 * Holds a single Retrofit client for the channels API and exposes the channel list as an RxJava
 * Observable. init must run before getInstance, which throws otherwise; later init calls are
 * ignored and the first instance is kept. Each request passes through the API key interceptor and
 * is decoded by the supplied Gson converter.
 */
package mobi.zennotix.android.medialaan.stievie.api.channels;

import android.content.Context;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.channels.results.ChannelsResult;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ChannelsApiManager
{

    private static ChannelsApiManager instance;

    private final ChannelsApiService    channelApiService;


    private ChannelsApiManager(Context context, OkHttpClient.Builder okHttpBuilder, ApiKeyInterceptor
            apiKeyInterceptor, GsonConverterFactory gsonConverterFactory,
                               RxJavaCallAdapterFactory rxJavaCallAdapterFactory)
    {
        // The interceptor is added to a builder derived from the shared client through newBuilder,
        // so the client passed to init does not gain it.
        okHttpBuilder.addInterceptor(apiKeyInterceptor);

        // Initializing the Api Manager
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://channels.broadcaster.example/channels/v1/")
                .client(okHttpBuilder.build())
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(gsonConverterFactory)
                .build();

        // The service proxy is created once here and reused by every channels call.
        channelApiService = retrofit.create(ChannelsApiService.class);
    }


    public static ChannelsApiManager getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("You need to initialize ChannelsApiManager first in your " +
                    "Application class");
        }

        return instance;
    }


    public static void init(Context context, OkHttpClient okHttpClient, ApiKeyInterceptor apiKeyInterceptor,
                            GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory
                                    rxJavaCallAdapterFactory)
    {
        if (instance == null)
        {
            instance = new ChannelsApiManager(context, okHttpClient.newBuilder(), apiKeyInterceptor, gsonConverterFactory,
                    rxJavaCallAdapterFactory);
        }
    }


    /**
     * Returns the service call unchanged; with the RxJava call adapter the request runs on
     * subscription, not when this method is called.
     */
    public final Observable<ChannelsResult> channels()
    {
        return channelApiService.channels();
    }
}
