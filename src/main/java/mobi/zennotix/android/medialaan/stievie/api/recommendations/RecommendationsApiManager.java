/*
 * Holds a single Retrofit client for the recommendations service and turns RecommendationParams
 * into service calls. init must run before getInstance, and later init calls are ignored. The
 * given OkHttp client is copied through newBuilder, and token handling plus the API key
 * interceptor are added to the copy, so the caller's client keeps its own settings. Each fetch
 * method reports a null or invalid params value as an Observable error rather than throwing, then
 * forwards selected fields together with a fixed filter string.
 */
package mobi.zennotix.android.medialaan.stievie.api.recommendations;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenAuthenticator;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.TokenInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.results.RecommendationsByLeadResult;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.results.RecommendationsResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.recommendations.params.RecommendationParams;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Entry point to connect with the recommendations API.
 */
public class RecommendationsApiManager {

    /**
     * Sent as the "filters" query parameter on all three requests.
     */
    private static final String FILTER = "watchable,nofavorites,kidslock";

    /**
     * Assigned only by the first init call and never reset.
     */
    private static RecommendationsApiManager instance;
    private final RecommendationsApiService recommendationsApiService;

    /**
     * Must be initialized before use
     */
    public static void init(final OkHttpClient client,
                            final ApiKeyInterceptor apiKeyInterceptor,
                            final GsonConverterFactory gsonConverterFactory,
                            final RxJavaCallAdapterFactory rxJavaCallAdapterFactory){
        // A second call keeps the first instance and ignores its arguments.
        if (instance == null)
            instance = new RecommendationsApiManager(client.newBuilder(), apiKeyInterceptor, gsonConverterFactory, rxJavaCallAdapterFactory);
    }

    private RecommendationsApiManager(final OkHttpClient.Builder clientBuilder,
                                     final ApiKeyInterceptor apiKeyInterceptor,
                                     final GsonConverterFactory gsonConverterFactory,
                                     final RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {

        final UserRepository userRepository = UserRepository.getInstance();
        // OkHttp consults the authenticator when a response is 401, letting TokenAuthenticator
        // answer the challenge.
        clientBuilder.authenticator(new TokenAuthenticator());
        // Application interceptors run in the order they are added, so the token interceptor sees
        // each request before the API key interceptor does.
        clientBuilder.addInterceptor(new TokenInterceptor(userRepository));
        clientBuilder.addInterceptor(apiKeyInterceptor);

        // The base URL ends in a slash, which Retrofit requires for relative endpoint paths to
        // resolve under this prefix.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://recommendations.broadcaster.example/recommendations/v1/")
                .client(clientBuilder.build())
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(gsonConverterFactory)
                .build();

        // Retrofit generates the implementation; the call adapter makes its methods return
        // Observables, and the Gson converter parses the response bodies.
        this.recommendationsApiService = retrofit.create(RecommendationsApiService.class);

    }

    /**
     * Get the instance of a {@link RecommendationsApiManager}
     *
     * @return an instance of {@link RecommendationsApiManager}
     * @throws IllegalStateException when you did not initialize the RecommendationsApiManager before
     */
    public static RecommendationsApiManager getInstance() {
        // It throws instead of creating the instance lazily, because building one needs the
        // arguments only init receives.
        if (instance == null) {
            throw new IllegalStateException("You need to initialize RecommendationsApiManager first in your Application class");
        } else {
            return instance;
        }
    }


    public Observable<RecommendationsResult> fetchRecommendations(RecommendationParams params) {

        if (params == null) {
            // Returning an error Observable delivers the IllegalArgumentException to the
            // subscriber's onError rather than to the caller.
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        try {
            // Only IllegalArgumentException from validate becomes an error Observable; any other
            // exception propagates to the caller.
            params.validate();
        } catch (final IllegalArgumentException e) {
            return Observable.error(e);
        }

        // By position, the start-after value is sent as the subProfileId query.
        return recommendationsApiService.fetchRecommendations(params.getLimit(), params.getChannelFilter(), params.getStartAfter(), FILTER);
    }

    public Observable<RecommendationsByLeadResult> fetchRecommendationsByLead(RecommendationParams params) {

        if (params == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        try {
            params.validate();
        } catch (final IllegalArgumentException e) {
            return Observable.error(e);
        }

        // These limits come from UserRepository, not from params, so params.getLimit() plays no
        // part in this call.
        int maximumLeadAlternativesInMijnStievie = UserRepository.getInstance().getMaximumLeadAlternativesInMijnStievie();
        int maximumRecommendationsInMijnStievie = UserRepository.getInstance().getMaximumRecommendationsInMijnStievie();

        // By position, the lead alternatives maximum fills the "limit" query and the
        // recommendations maximum fills "limitPerLead".
        return recommendationsApiService.fetchRecommendationsByLeads(maximumLeadAlternativesInMijnStievie, maximumRecommendationsInMijnStievie, params.getChannelFilter(), params.getStartAfter(), FILTER);
    }

    public Observable<RecommendationsResult> fetchRecommendationsByProgram(RecommendationParams params){

        if (params == null) {
            return Observable.error(new IllegalArgumentException("params cannot be null"));
        }

        try {
            params.validate();
        } catch (final IllegalArgumentException e) {
            return Observable.error(e);
        }

        // The params query becomes the programId path segment, which Retrofit URL-encodes by
        // default.
        return recommendationsApiService.fetchRecommendationsByProgram(params.getQuery(), params.getLimit(), params.getChannelFilter(), params.getStartAfter(), FILTER);
    }

}
