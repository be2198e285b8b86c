/*
 * Builds a Retrofit client for the near-live stream endpoint and exposes it as a process-wide
 * singleton. init copies the given OkHttpClient through newBuilder, so the added token
 * interceptor, authenticator and disabled cache apply only to this manager's client and leave the
 * caller's client untouched; only the first init call has effect and getInstance throws until it
 * has run. nearLiveUrl checks and validates its parameters, calls LiveApiService with the channel,
 * broadcast, device and ad ids, and passes each result through GeoblockObservable.create via
 * flatMap.
 */
package mobi.zennotix.android.medialaan.stievie.api.live;

import android.content.Context;
import android.support.annotation.NonNull;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenAuthenticator;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.live.builders.NearLiveParams;
import mobi.zennotix.android.medialaan.stievie.api.live.results.NearLiveResult;
import mobi.zennotix.android.medialaan.stievie.api.rxjava.GeoblockObservable;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class LiveApiManager
{
    private static LiveApiManager instance;

    /**
     * Retrofit-generated implementation, created once in the constructor and shared by all calls.
     */
    private final LiveApiService liveApiService;

    private LiveApiManager(final Context context, final OkHttpClient.Builder okHttpClientBuilder, final GsonConverterFactory gsonConverterFactory,
                           final RxJavaCallAdapterFactory rxJavaCallAdapterFactory)
    {
        // UserRepository.getInstance is read at construction, so the interceptor keeps whichever
        // instance exists when init runs.
        final TokenInterceptor tokenInterceptor = new TokenInterceptor(UserRepository.getInstance());

        okHttpClientBuilder.addInterceptor(tokenInterceptor);
        okHttpClientBuilder.authenticator(new TokenAuthenticator());
        // Passing null disables HTTP response caching for this client, so responses are never
        // served from the cache.
        okHttpClientBuilder.cache(null);

        // Converter and call adapter come from the caller so the same Gson and RxJava setup can be
        // shared across managers.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://stream-live.medialaan.io/stream-live/v1/")
                .client(okHttpClientBuilder.build())
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(gsonConverterFactory)
                .build();

        liveApiService = retrofit.create(LiveApiService.class);
    }

    @NonNull
    public static LiveApiManager getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("You need to initialize LiveApiManager first in your Application class");
        }

        return instance;
    }

    public static void init(@NonNull final Context context, @NonNull final OkHttpClient okHttpClient,
                            @NonNull final GsonConverterFactory gsonConverterFactory, @NonNull final RxJavaCallAdapterFactory rxJavaCallAdapterFactory)
    {
        if (instance == null)
        {
            // newBuilder derives a builder from the existing client; changes made in the
            // constructor do not alter okHttpClient itself.
            instance = new LiveApiManager(context, okHttpClient.newBuilder(), gsonConverterFactory, rxJavaCallAdapterFactory);
        }
    }

    public Observable<NearLiveResult> nearLiveUrl(@NonNull final Context context, @NonNull final NearLiveParams nearLiveParams)
    {
        // Despite the NonNull annotations, nulls are checked at runtime and reported as an
        // erroring Observable rather than a thrown exception.
        if (context == null)
        {
            return Observable.error(new IllegalArgumentException("context cannot be null"));
        }

        if (nearLiveParams == null)
        {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        // validate throws IllegalArgumentException directly when the channel name is null or
        // empty, so that case escapes this method as an exception instead of an Observable error.
        nearLiveParams.validate();

        // Broadcast id falls back to current when unset; device and ad ids are looked up at this
        // moment, not when the params were built.
        return liveApiService.nearLiveUrl(nearLiveParams.getChannelName(), nearLiveParams.getBroadcastId(), nearLiveParams.getDeviceId(), nearLiveParams.getDeviceAdId())
                .flatMap(GeoblockObservable::create);
    }

}
