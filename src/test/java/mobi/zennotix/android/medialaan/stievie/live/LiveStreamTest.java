/*
 * Plays a channel against a local BackendServer on a free port and checks both the requests made
 * and the broadcast returned. setUp clears each manager singleton by reflection and signs in a
 * fixed user. It then builds one OkHttpClient whose interceptor points every request at the
 * server's host and port and records its encoded path in a shared list. The test loads the guide
 * day for the channel, clears the recorded paths and runs NearLiveEpgLoader. It then asserts that
 * the live-stream call came first, that a licence call followed, and that the broadcast carries
 * the server's stream URL.
 */
package mobi.zennotix.android.medialaan.stievie.live;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.medialaan.stievie.api.cache.EtagCache;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.license.LicenseApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.LiveApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.playback.NearLiveEpgLoader;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Playing a channel: the live API gives the stream of what is on now, the licence server is warmed
 * up, and the broadcast from the guide gets the stream merged in (NearLiveEpgLoader, as
 * LiveChannelFragment and PlaybackLauncher use it), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveStreamTest {

    /**
     * Volatile because setUp writes it on the test thread while the interceptor reads it on
     * whatever thread OkHttp runs the call; static because the interceptor constant that reads it
     * is static.
     */
    private static volatile HttpUrl target;
    /**
     * Synchronized because requests may be recorded from several OkHttp threads while the test
     * reads from its own thread; entries keep the order the interceptor ran in, so index 0 is the
     * first request since the last clear.
     */
    private static final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    // As StievieApplication.createHttpClient, with a redirect to the stand-in first.
    private static final Interceptor TO_STAND_IN = chain -> {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder().scheme("http").host(target.host()).port(target.port()).build();
        // Recorded before proceeding, so a request appears in the list even if the call then
        // fails.
        paths.add(url.encodedPath());
        return chain.proceed(request.newBuilder().url(url).build());
    };

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; baseUrl reports the chosen one, and target is
        // set from it before any request is made.
        backend = BackendServer.start(0);
        target = HttpUrl.parse(backend.baseUrl());
        // The list is static, so without this, paths from an earlier test would reach this test's
        // assertions.
        paths.clear();
        app = RuntimeEnvironment.getApplication();
        // Network time becomes a source that emits 0 at once, so nothing waits on a real time
        // lookup.
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));

        // The managers keep their first set-up; other tests in this run may have made one.
        for (Class<?> manager : new Class<?>[]{UserRepository.class, EpgApiManager.class, LiveApiManager.class, LicenseApiManager.class}) {
            // Each listed class must declare a static field named instance; otherwise
            // getDeclaredField throws NoSuchFieldException and setUp fails.
            Field field = manager.getDeclaredField("instance");
            field.setAccessible(true);
            // A null target is used because the field is static; once cleared, the init calls
            // below build managers on this test's client.
            field.set(null, null);
        }
        UserRepository.init(app);
        UserRepository user = UserRepository.getInstance();
        // The user and token are set before any manager is built, so every call made afterwards
        // sees a signed-in user.
        user.setUser(GigyaUser.fromJson("{\"UID\":\"user-1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"123\"}"));
        user.setToken("token-user-1");

        // All three managers share this client, so each of their calls goes through the redirect
        // and the ETag cache.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(TO_STAND_IN).cache(EtagCache.create(app)).build();
        ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor(app);
        GsonConverterFactory gson = GsonConverterFactory.create(JsonUtils.getGson());
        RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.create();
        EpgApiManager.init(app, client, apiKeyInterceptor, rx);
        LiveApiManager.init(app, client, gson, rx);
        LicenseApiManager.init(client);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void playingAChannelFetchesItsStreamAndWarmsUpTheLicence() {
        Channel channel = JsonUtils.fromJson("{\"id\":\"news\"}", Channel.class);
        // The day the live carousel asks for; each wait fails after a bound instead of hanging.
        EpgRepository.getBroadcastsForDay(app, TimeUtils.broadcastDayCalendar(), Collections.singletonList(channel))
                .timeout(20, TimeUnit.SECONDS).toBlocking().single();
        // Drops the guide requests so that paths.get(0) below is the loader's first request.
        paths.clear();

        NearLiveEpgLoader loader = new NearLiveEpgLoader();
        loader.channelName = "news";
        // first() takes the first emitted broadcast; timeout turns a chain that never emits into a
        // failure after 20 seconds.
        EpgBroadcast broadcast = loader.loadBroadcast(app).timeout(20, TimeUnit.SECONDS).toBlocking().first();

        // Checks order as well as presence: the live-stream call must be the loader's first
        // request.
        assertEquals("/stream-live/v1/channels/news/broadcasts/current/video", paths.get(0));
        assertTrue(paths.toString(), paths.contains("/license/news"));
        assertEquals("news", broadcast.getChannel());
        // The loader stores the id of the broadcast it picked, and the returned broadcast must be
        // that one.
        assertEquals(loader.broadcastId, broadcast.getId());
        // The URL starts with the local server's base URL, which shows the stream came from the
        // redirected live call and was merged into the guide broadcast.
        assertEquals(backend.baseUrl() + "/media/live/news.m3u8", broadcast.getUrl());
    }
}
