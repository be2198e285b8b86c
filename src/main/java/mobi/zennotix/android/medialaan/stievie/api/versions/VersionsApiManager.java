/*
 * Gives the app one shared client for the versions endpoint. init builds a single Retrofit service
 * whose HTTP client adds the API key interceptor to every call, and getInstance hands that
 * instance out. getVersions fetches the platform versions and copies the config that comes with
 * them into UserRepository. init must run before the first getInstance call, and only the first
 * init takes effect.
 */
package mobi.zennotix.android.medialaan.stievie.api.versions;

import android.content.Context;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.versions.results.GetVersionsResult;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class VersionsApiManager {
    /**
     * Set once by init and never reset, so later init calls leave it as is and their arguments go
     * unused.
     */
    private static VersionsApiManager instance;
    private final VersionsApiService versionsApiService;

    public static VersionsApiManager getInstance() {
        // Fails fast with IllegalStateException rather than returning null when init has not run.
        if (instance == null) {
            throw new IllegalStateException("You need to initialize VersionsApiManager first in your Application class");
        }
        return instance;
    }

    /**
     * Initializes the VersionsApiManager singleton instance.
     *
     * @param context           The context to use.
     * @param okHttpClient      The okHttpClient. A new builder is derived from it, so the client you pass is not changed.
     * @param apiKeyInterceptor Interceptor that should add the api key to the request
     */
    public static void init(Context context, OkHttpClient okHttpClient, ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        if (instance == null) {
            instance = new VersionsApiManager(context, okHttpClient.newBuilder(), apiKeyInterceptor, gsonConverterFactory, rxJavaCallAdapterFactory);
        }
    }

    private VersionsApiManager(Context context, OkHttpClient.Builder okHttpClientBuilder, ApiKeyInterceptor apiKeyInterceptor, GsonConverterFactory gsonConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        // Init OkHttpClient
        {
            // add api key interceptor
            okHttpClientBuilder.addInterceptor(apiKeyInterceptor);
        }
        // Init Retrofit
        {
            // The call adapter lets service methods return RxJava Observables, and the Gson
            // converter maps the JSON body onto GetVersionsResult. Relative paths in the service
            // resolve against this base URL.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://releases.broadcaster.example/releases/v1/")
                    .client(okHttpClientBuilder.build())
                    .addCallAdapterFactory(rxJavaCallAdapterFactory)
                    .addConverterFactory(gsonConverterFactory)
                    .build();

            versionsApiService = retrofit.create(VersionsApiService.class);
        }
    }

    /**
     * Get the defined versions per platform and store the received config in the UserRepository.
     *
     * @return the versions result
     */
    public final Observable<GetVersionsResult> getVersions() {
        // The store runs in doOnNext, so it happens only once the Observable is subscribed and
        // emits, and before downstream subscribers see the result. When the reply has no config,
        // the fallback values from GetVersionsResult are stored instead.
        return versionsApiService.getVersions().doOnNext(getVersionsResult -> {
            UserRepository.getInstance()
                    .setStreamliveFallbackWindow(getVersionsResult.getStreamliveFallbackWindowInMilliSeconds())
                    .setWatchhistoryInterval(getVersionsResult.getWatchHistoryInterval())
                    .setGeoblockProbeUrl(getVersionsResult.getGeoblockProbeURL())
                    .setGeoblockPremiumProbeUrl(getVersionsResult.getGeoblockProbePremiumURL())
                    .setMaximumLeadsInMijnStievie(getVersionsResult.getMaximumLeadsInMijnStievie())
                    .setMaximumRecommendationsAtVodPlaybackStop(getVersionsResult.getMaximumRecommendationsAtVodPlaybackStop())
                    .setMaximumRecommendationsInDetailPage(getVersionsResult.getMaximumRecommendationsInDetailPage())
                    .setMaximumLeadAlternativesInMijnStievie(getVersionsResult.getMaximumLeadAlternativesInMijnStievie())
                    .setMaximumRecommendationsInMijnStievie(getVersionsResult.getMaximumRecommendationsInMijnStievie());
        });
    }
}
