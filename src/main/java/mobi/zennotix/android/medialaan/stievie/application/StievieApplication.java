/*
 * Sets up the process-wide services when the app starts: crash reporting, one shared HTTP client
 * handed to every API manager, network time, the user repository, analytics and audience SDKs, the
 * player SDK, downloads and tracking. onCreate runs these steps in a fixed order. The repository
 * is initialised before anything reads its instance, and player plugins and flags are set before
 * the player SDK is initialised. The application registers itself on the event bus and afterwards
 * receives user changes in onUserAccountUpdated, which passes them to the repository and the PVR
 * handler. Every client built here shares one in-memory cookie jar.
 */
package mobi.zennotix.android.medialaan.stievie.application;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import be.stievie.R;

import com.branovex.android.PlayerSDK;
import com.branovex.sdk.crashlytics.CrashlyticsPlugin;
import com.branovex.sdk.downloader.DownloaderPlugin;
import com.branovex.sdk.okhttp.OkHttpPlugin;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gigya.android.sdk.Gigya;
import com.squareup.otto.Subscribe;
import com.google.android.gms.tagmanager.TagManager;
import com.ixdenor.analytics.mobile.mlaan.MoatAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.zennotix.android.common.utils.AppLogger;
import mobi.zennotix.android.common.utils.ApplicationUtils;
import mobi.zennotix.android.medialaan.stievie.advertising.AdvertisingIdProvider;
import mobi.zennotix.android.medialaan.stievie.api.ads.AdsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.cache.EtagCache;
import mobi.zennotix.android.medialaan.stievie.api.channels.ChannelsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.favorites.FavoritesApiManager;
import mobi.zennotix.android.medialaan.stievie.api.geoblock.GeoblockApiManager;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.license.LicenseApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.LiveApiManager;
import mobi.zennotix.android.medialaan.stievie.api.npvr.NpvrApiManager;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.RecommendationsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.TokenApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.versions.VersionsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.WatchHistoryApiManager;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.bus.events.UserEvent;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.gigya.GigyaUtils;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.pvr.PvrSubscriptionHandler;
import mobi.zennotix.android.medialaan.stievie.pvr.download.DownloadManager;
import mobi.zennotix.android.medialaan.stievie.pvr.download.branovex.BranovexDownloadProvider;
import mobi.zennotix.android.medialaan.stievie.pvr.download.branovex.DownloadNotificationProvider;
import mobi.zennotix.android.medialaan.stievie.pvr.download.firebase.FirebaseDownloadScheduler;
import mobi.zennotix.android.medialaan.stievie.tracking2.ContentStateMachine;
import mobi.zennotix.android.medialaan.stievie.tracking2.EventDispatcher2;
import mobi.zennotix.android.medialaan.stievie.tracking2.FullscreenStateMachine;
import mobi.zennotix.android.medialaan.stievie.tracking2.MainStateMachine;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.analytics.VideoTrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.gemius.GemiusPlayerTracker;
import mobi.zennotix.android.medialaan.stievie.moat.container.ContainerHolder;
import mobi.zennotix.android.medialaan.stievie.moat.tracking.MoatVideoTracker;
import mobi.zennotix.android.medialaan.stievie.ui.DelayedCallbackHandler;
import mobi.zennotix.android.medialaan.stievie.ui.HardwareInfo;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.date.TimeSetReceiver;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import mobi.zennotix.android.medialaan.stievie.ui.time.NtpClient;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class StievieApplication extends MultiDexApplication {

    /**
     * Created when the class loads, so it exists before onCreate runs.
     */
    public static final DelayedCallbackHandler sharedJsonSettings = new DelayedCallbackHandler();
    /**
     * Assigned in onCreate only while still null.
     */
    public DownloadManager downloadManager;
    /**
     * Created in onCreate with the user known at startup; later users arrive through
     * onUserAccountUpdated.
     */
    private PvrSubscriptionHandler pvrManager;
    /**
     * Cookies live only in memory, keyed by host, and are shared by the API client and the
     * player's client.
     */
    private final CookieJar cookieJar = new CookieJar() {
        private final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

        @Override
        public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // A later response from the same host replaces the whole stored list rather than
            // adding to it.
            cookieStore.put(url.host(), cookies);
        }

        @Override
        public final List<Cookie> loadForRequest(HttpUrl url) {
            // Looked up by exact host, so different subdomains never share cookies, and no expiry
            // is checked here.
            List<Cookie> cookies = cookieStore.get(url.host());
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Started before the rest of setup, so failures in the steps below can be reported.
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        PlayerSDK.registerPlugin(new CrashlyticsPlugin());

        // This single client, with its cache and cookie jar, is passed to each API manager below.
        OkHttpClient client = createHttpClient();
        // Only some managers receive this interceptor; the ads, favorites, geoblock, live and
        // license managers are initialised without it.
        ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor(this);

        // Initialize the user repository
        UserRepository.init(this);
        // Follows init above; every later getInstance call, such as for geoblocking and the PVR
        // handler, depends on that order.
        UserRepository.getInstance().getUser();

        // One converter and one call adapter are shared; the EPG manager gets no converter.
        GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(JsonUtils.getGson());
        RxJavaCallAdapterFactory callAdapterFactory = RxJavaCallAdapterFactory.create();

        AdsApiManager.init(client);
        ChannelsApiManager.init(this, client, apiKeyInterceptor, gsonConverterFactory, callAdapterFactory);
        EpgApiManager.init(this, client, apiKeyInterceptor, callAdapterFactory);
        FavoritesApiManager.init(this, client, gsonConverterFactory, callAdapterFactory);
        GeoblockApiManager.init(client, gsonConverterFactory, callAdapterFactory, UserRepository.getInstance());
        LiveApiManager.init(this, client, gsonConverterFactory, callAdapterFactory);
        TokenApiManager.init(this, client, apiKeyInterceptor, gsonConverterFactory, callAdapterFactory);
        UserApiManager.init(this, client, apiKeyInterceptor, gsonConverterFactory, callAdapterFactory);
        VersionsApiManager.init(this, client, apiKeyInterceptor, gsonConverterFactory, callAdapterFactory);
        WatchHistoryApiManager.init(this, client, apiKeyInterceptor, gsonConverterFactory, callAdapterFactory);
        VodApiManager.init(this, client, apiKeyInterceptor, gsonConverterFactory, callAdapterFactory);
        NpvrApiManager.init(this, client, apiKeyInterceptor, gsonConverterFactory, callAdapterFactory);
        RecommendationsApiManager.init(client, apiKeyInterceptor, gsonConverterFactory, callAdapterFactory);
        LicenseApiManager.init(client);

        // Create our own NtpClient instance
        NtpClient ntpClient = new NtpClient();
        // The instance is assigned before getInstance is read on the next line, and syncTime runs
        // against it.
        NetworkTime.instance = new NetworkTime(ntpClient);
        // Sync the network time
        NetworkTime.getInstance().syncTime();

        // Registered at runtime for the application's lifetime, so system clock changes reach the
        // receiver while the process lives.
        registerReceiver(new TimeSetReceiver(), new IntentFilter("android.intent.action.TIME_SET"));

        // From here the bus delivers UserEvent posts to onUserAccountUpdated.
        BusProvider.getBus().register(this);

        AdvertisingIdProvider.initialize(this);

        pvrManager = new PvrSubscriptionHandler(this, RecordingDownloadManager.getInstance(), UserRepository.getInstance().getUser());
        // The application is handed to the Gigya SDK before its init call.
        Gigya.setApplication(this);
        Gigya.getInstance().init("YOUR_GIGYA_API_KEY", "eu1.gigya.com");
        FirebaseAnalyticsHelper.setUserProperties(this, UserRepository.getInstance().getUser());
        // If the user is logged in and online, fetch the account information for this user
        if (ConnectivityChecker.isConnected(this) && UserRepository.getInstance().isLoggedIn()) {
            // Only sent when the device is connected and a user is logged in; the reply is handled
            // by GigyaUtils.LogoutCallback.
            Gigya.getInstance().send("accounts.getAccountInfo",
                    null, new GigyaUtils.LogoutCallback());
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // The player gets a separate client with header logging, which still shares this class's
        // cookie jar.
        PlayerSDK.registerPlugin(new OkHttpPlugin(createLoggingClientBuilder()));
        PlayerSDK.registerPlugin(new DownloaderPlugin(new DownloadNotificationProvider()));

        // Flag Qualcomm hardware and specific Huawei devices for the player SDK
        String hardware = HardwareInfo.getHardware();
        // Set before PlayerSDK.initialize(this) below. "qualcomm" is matched on the lowercased string and
        // "qcom" case-sensitively. Device names are compared ignoring case.
        PlayerSDK.skipFallback = hardware.toLowerCase().contains("qualcomm") || hardware.contains("qcom")
                || Build.DEVICE.equalsIgnoreCase("hwp7") || Build.DEVICE.equalsIgnoreCase("hwALE-H");

        // Initialize the Branovex Player SDK
        PlayerSDK.initialize(this);

        // Leaves in place a manager that is already set, since the field is public.
        if (downloadManager == null) {
            BranovexDownloadProvider branovexDownloadProvider = new BranovexDownloadProvider(
                    this, UserRepository.getInstance());
            FirebaseDownloadScheduler firebaseDownloadScheduler =
                    new FirebaseDownloadScheduler(this);
            // Combines the player-based download provider with the scheduler into one manager.
            downloadManager = new DownloadManager(this, branovexDownloadProvider, firebaseDownloadScheduler);
        }

        MoatAnalytics.getInstance().start(this);

        PlayerSDK.verboseLogging = true;

        // Audience measurement is configured here with its own logging turned off.
        Config.setLoggingEnabled(false);
        Config.setAppInfo("Stievie Free", "3.6.0");
        AudienceConfig.getSingleton().setHitCollectorHost("https://gabe.hit.gemius.pl");
        AudienceConfig.getSingleton().setScriptIdentifier("YOUR_GEMIUS_SCRIPT_IDENTIFIER");

        ApplicationUtils.init(this);

        this.getResources().getBoolean(R.bool.tablet_layout);

        // Each listener gets the application context, so none keeps a reference to an activity.
        MainTracker.getInstance().addListener(new VideoTrackingListener(this.getApplicationContext()));
        MainTracker.getInstance().addListener(new GemiusPlayerTracker(this.getApplicationContext()));
        MainTracker.getInstance().addListener(new MoatVideoTracker(this.getApplicationContext()));

        Context context = this.getApplicationContext();
        AppLogger.log("GtmTracking", "init: start");
        // The container object must exist before its tag container is set on the next lines.
        ContainerHolder.container = new ContainerHolder.Container();

        TagManager tagManager = TagManager.getInstance(context);
        ContainerHolder.container.tagContainer = tagManager;

        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).dispatchLocalHits();

        // The three state machines register with the dispatcher first; the dispatcher then goes on
        // the bus so that bus events reach them.
        EventDispatcher2.getInstance().register(new MainStateMachine());
        EventDispatcher2.getInstance().register(new ContentStateMachine());
        EventDispatcher2.getInstance().register(new FullscreenStateMachine());

        // register event dispatcher on bus
        BusProvider.getBus().register(EventDispatcher2.getInstance());

    }

    @Subscribe
    public void onUserAccountUpdated(UserEvent userEvent) {
        // The new user is stored in the repository first and then given to the PVR handler.
        GigyaUser user = userEvent.value;
        UserRepository.getInstance().setUser(user);
        pvrManager.setUser(user);
    }

    //**********************************************
    // PRIVATE METHODS
    //**********************************************

    private OkHttpClient createHttpClient() {
        // Create okhttp client
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // The setting "backend.url" (a system property, e.g. the backend stand-in on this machine)
        // sends every request to that scheme, host and port, keeping its path.
        final HttpUrl backend = HttpUrl.parse(System.getProperty("backend.url", ""));
        // HttpUrl.parse returns null for the default empty string or an invalid URL, so rewriting
        // only happens when the property holds a valid URL.
        if (backend != null) {
            // Only scheme, host and port change. With backend.url an http URL on port 8080, a
            // request for https on some host with path /a/b and query q=1 goes out over http to
            // the backend host on 8080 with /a/b?q=1. Added first, so the logging interceptor sees
            // the rewritten URL.
            okHttpClientBuilder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(backend.scheme()).host(backend.host())
                            .port(backend.port()).build()).build()));
        }
        // Add a logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Logs nothing by default; createLoggingClientBuilder finds this interceptor and raises
        // its level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        okHttpClientBuilder.addInterceptor(loggingInterceptor);
        // Add an etag cache
        okHttpClientBuilder.cache(EtagCache.create(this));
        // Add a cookie jar
        okHttpClientBuilder.cookieJar(cookieJar);

        // Each call builds a new client with its own interceptors; only the cookie jar object is
        // the same.
        return okHttpClientBuilder.build();
    }

    private OkHttpClient.Builder createLoggingClientBuilder() {
        // A fresh client, so raising its log level leaves the shared API client from onCreate
        // unchanged.
        OkHttpClient client = createHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();

        // force header logging for the player's http client
        for (Interceptor interceptor : builder.interceptors()) {
            // Only logging interceptors are changed, and HEADERS logs request and response lines
            // with headers but no bodies.
            if (interceptor instanceof HttpLoggingInterceptor) {
                ((HttpLoggingInterceptor) interceptor).setLevel(HttpLoggingInterceptor.Level.HEADERS);
            }
        }
        // Returns the builder, not a built client, because the player's OkHttp plugin takes a
        // builder.
        return builder;
    }
}
