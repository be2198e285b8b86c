/*
 * Checks whether the device's location may play the stream by requesting a geoblock probe URL and
 * storing the verdict in a GeoblockRepository. The public init builds one shared manager, creating
 * the Retrofit service from the given client, converter and call adapter. Callers then fetch it
 * with getInstance. locationIsValid chooses the premium or standard probe URL for the current user
 * and requests it. It emits true or false and records the same verdict as abroad false or true.
 * Only an HTTP 403 answer counts as blocked.
 */
package mobi.zennotix.android.medialaan.stievie.api.geoblock;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class GeoblockApiManager {

    /**
     * Null until the public init runs; getInstance throws IllegalStateException before that.
     */
    private static GeoblockApiManager instance;

    private final GeoblockApiService apiService;

    private final GeoblockRepository geoblockRepository;

    /**
     * Builds a separate manager from ready parts and leaves the shared instance untouched, so
     * getInstance still needs the public init.
     */
    static GeoblockApiManager init(GeoblockApiService apiService, GeoblockRepository geoblockRepository) {
        return new GeoblockApiManager(apiService, geoblockRepository);
    }

    GeoblockApiManager(GeoblockApiService apiService, GeoblockRepository geoblockRepository) {
        this.apiService = apiService;
        this.geoblockRepository = geoblockRepository;
    }

    public static GeoblockApiManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You need to initialize GeoblockApiManager first in your Application class");
        }
        return instance;
    }

    public static void init(OkHttpClient httpClient, GsonConverterFactory converterFactory, RxJavaCallAdapterFactory rxAdapter, UserRepository geoblockRepository) {
        // Later init calls are ignored, so the first client and repository stay in use.
        if (instance == null) {
            instance = new GeoblockApiManager(httpClient, converterFactory, rxAdapter, geoblockRepository);
        }
    }

    private GeoblockApiManager(OkHttpClient httpClient, GsonConverterFactory converterFactory, RxJavaCallAdapterFactory rxAdapter, UserRepository geoblockRepository) {
        this.apiService = new Retrofit.Builder()
                .baseUrl("https://geoblock.example/")
                .client(httpClient)
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(converterFactory)
                .build()
                .create(GeoblockApiService.class);

        this.geoblockRepository = geoblockRepository;
    }

    public final Observable<Boolean> locationIsValid() {
        // The URL is chosen only on subscription, and each subscription repeats both the lookup
        // and the request.
        return Observable.fromCallable(() -> {
            final GigyaUser user = UserRepository.getInstance().getUser();
            final String probeUrl;
            // A null user is treated as non-premium and gets the standard probe URL.
            if (user != null && user.hasPremiumSubscription()) {
                probeUrl = UserRepository.getInstance().getGeoblockPremiumProbeUrl();
            } else {
                probeUrl = UserRepository.getInstance().getGeoblockProbeUrl();
            }
            return probeUrl;
        })
                .flatMap(apiService::getGeoblock)
                .map(result -> {
                    geoblockRepository.setAbroad(false);
                    return true;
                })
                .onErrorReturn(e -> {
                    if (e instanceof HttpException) {
                        HttpException exception = (HttpException) e;
                        if (exception.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                            // The user is not in a region where he is allowed to emit the stream!
                            geoblockRepository.setAbroad(true);
                            return false;
                        }
                    }
                    // On any other error we just let the user watch the Video
                    geoblockRepository.setAbroad(false);
                    return true;
                });
    }
}
