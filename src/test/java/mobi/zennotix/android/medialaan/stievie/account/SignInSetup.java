package mobi.zennotix.android.medialaan.stievie.account;

import android.app.Application;

import com.gigya.android.sdk.Gigya;

import java.lang.reflect.Field;

import mobi.zennotix.android.medialaan.stievie.api.cache.EtagCache;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.user_account.TokenApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.data.LoginUseCase;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import standin.backend.BackendServer;

/**
 * What the sign-in tests need of StievieApplication.onCreate (which waits on the player SDK): the
 * user repository, the token and user API managers on a client built as createHttpClient builds
 * it, with the "backend.url" setting pointing at the backend stand-in, network time, and a fresh
 * process for each test (the singletons that init keeps are dropped).
 */
public final class SignInSetup {

    private SignInSetup() {
    }

    public static BackendServer start(Application app) throws Exception {
        BackendServer backend = BackendServer.start(0);
        // The property must be set before createHttpClient runs, because the client reads it once,
        // when it is built.
        System.setProperty("backend.url", backend.baseUrl());
        // Clears the instances before init, so init builds new ones on this client instead of
        // keeping those of an earlier test.
        reset();
        // Network time comes from a stub that emits 0.
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));
        UserRepository.init(app);
        UserRepository.getInstance().setShowOnboarding(false);
        OkHttpClient client = createHttpClient(app);
        ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor(app);
        GsonConverterFactory gson = GsonConverterFactory.create(JsonUtils.getGson());
        RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.create();
        TokenApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        UserApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        // Starts signed out of Gigya, whatever an earlier test left behind.
        Gigya.getInstance().logout();
        return backend;
    }

    public static void stop(BackendServer backend) throws Exception {
        Gigya.getInstance().logout();
        reset();
        System.clearProperty("backend.url");
        backend.stop();
    }

    /** The client of StievieApplication.createHttpClient, with its "backend.url" redirect. */
    private static OkHttpClient createHttpClient(Application app) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final HttpUrl backend = HttpUrl.parse(System.getProperty("backend.url", ""));
        builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme(backend.scheme()).host(backend.host())
                        .port(backend.port()).build()).build()));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE keeps the logger in the chain but has it log nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);
        builder.cache(EtagCache.create(app));
        return builder.build();
    }

    private static void reset() throws Exception {
        // The three instance fields are read by reflection with setAccessible; a class without an
        // "instance" field makes getDeclaredField throw and fails the setup.
        for (Class<?> type : new Class<?>[]{UserRepository.class, TokenApiManager.class, UserApiManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // LoginUseCase's instance field is assigned directly.
        LoginUseCase.instance = null;
    }

}
