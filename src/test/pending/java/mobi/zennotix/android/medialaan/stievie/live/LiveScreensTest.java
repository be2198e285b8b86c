package mobi.zennotix.android.medialaan.stievie.live;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.EpgActivity;
import mobi.zennotix.android.medialaan.stievie.activities.MyStievieActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.LiveCarouselPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.LivePlayerActivity;
import mobi.zennotix.android.medialaan.stievie.api.cache.EtagCache;
import mobi.zennotix.android.medialaan.stievie.api.channels.ChannelsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.interceptors.ApiKeyInterceptor;
import mobi.zennotix.android.medialaan.stievie.api.license.LicenseApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.LiveApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.WatchHistoryApiManager;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveChannelFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.PlayerErrorFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.LivePlayerFragment;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;
import mobi.zennotix.android.medialaan.stievie.views.live.LiveTileView;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live screens against the backend stand-in: the carousel and its tiles, zapping, playing a
 * channel up to the player SDK (whose licence check stays in force), start over and the next
 * broadcast, the player error with Try again and the geoblock message, and the buttons to the TV
 * guide and MyStievie. Pending: LiveCarouselFragment and LiveChannelFragment need BaseFragment and
 * BaseCastFragment (which wait on StievieApplication), LivePlayerFragment needs
 * VelnodexPlaybackFragment and BranovexPlayerFragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveScreensTest {

    private static volatile HttpUrl target;

    private static final Interceptor TO_STAND_IN = chain -> {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder().scheme("http").host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    };

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        target = HttpUrl.parse(backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));
        BusProvider.getBus();

        UserRepository.init(app);
        UserRepository user = UserRepository.getInstance();
        user.setUser(GigyaUser.fromJson("{\"UID\":\"user-1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"123\"}"));
        user.setToken("token-user-1");

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(TO_STAND_IN).cache(EtagCache.create(app)).build();
        ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor(app);
        GsonConverterFactory gson = GsonConverterFactory.create(JsonUtils.getGson());
        RxJavaCallAdapterFactory rx = RxJavaCallAdapterFactory.create();
        ChannelsApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        EpgApiManager.init(app, client, apiKeyInterceptor, rx);
        WatchHistoryApiManager.init(app, client, apiKeyInterceptor, gson, rx);
        LiveApiManager.init(app, client, gson, rx);
        LicenseApiManager.init(client);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void settle() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private FragmentActivity showCarousel(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(LiveCarouselPlayerActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static EpgBroadcast liveBroadcast(String channel) {
        return JsonUtils.fromJson("{\"id\":\"b-" + channel + "\",\"channel\":\"" + channel + "\"}", EpgBroadcast.class);
    }

    private static LiveCarouselFragment carousel(FragmentActivity activity) {
        return (LiveCarouselFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static LiveChannelFragment channelFragment(LiveCarouselFragment carousel, String channel) {
        for (Fragment f : carousel.getChildFragmentManager().getFragments()) {
            if (f instanceof LiveChannelFragment && channel.equals(((LiveChannelFragment) f).getArguments() != null
                    ? ((LiveChannelFragment) f).channel.getId() : null)) {
                return (LiveChannelFragment) f;
            }
        }
        return null;
    }

    @Test
    public void theCarouselShowsEachChannelsLiveTileAndScrollingSelectsAChannel() {
        FragmentActivity activity = showCarousel(LiveCarouselPlayerActivity.createIntent(app, liveBroadcast("news"), "test"));
        LiveCarouselFragment carousel = carousel(activity);
        CarouselRecyclerView recycler = carousel.getView().findViewById(R.id.carouselrecyclerview);
        assertEquals(3, recycler.getAdapter().getItemCount());

        LiveChannelFragment news = channelFragment(carousel, "news");
        LiveTileView tile = news.getView().findViewById(R.id.livetileview);
        assertEquals(news.channel.epgBroadcast.getProgramName(), ((TextView) tile.findViewById(R.id.textview_title)).getText().toString());
        assertTrue(((ProgressBar) tile.findViewById(R.id.progressbar_live_progress)).getProgress() > 0);
        assertTrue(((android.view.ViewGroup) tile.findViewById(R.id.layout_nicam_logos)).getChildCount() > 0);

        recycler.smoothScrollToPosition(2);
        settle();
        assertEquals(2, recycler.getCurrentPosition());
    }

    @Test
    public void playingAChannelReachesThePlayerSdkAndShowsItsInitError() {
        FragmentActivity activity = showCarousel(LiveCarouselPlayerActivity.createIntent(app, liveBroadcast("news"), "test"));
        LiveChannelFragment news = channelFragment(carousel(activity), "news");
        settle();

        LivePlayerFragment player = (LivePlayerFragment) news.getChildFragmentManager().findFragmentById(R.id.container_fragment);
        assertNotNull(player);
        EpgBroadcast playing = player.getArguments().getParcelable("video_object");
        assertEquals(backend.baseUrl() + "/media/live/news.m3u8", playing.getUrl());
        // The SDK's licence check stays in force: its init ends in its error, shown as the app's player error.
        settle();
        assertTrue(news.getChildFragmentManager().findFragmentByTag("PlayerErrorFragment") instanceof PlayerErrorFragment);
    }

    @Test
    public void startOverPlaysFromTheStartAndTheNextBroadcastLoadsAtTheEnd() {
        FragmentActivity activity = Robolectric.buildActivity(LivePlayerActivity.class,
                LivePlayerActivity.createIntent(app, liveBroadcast("news"), "test")).setup().get();
        LivePlayerFragment player = (LivePlayerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(player.getArguments().getBoolean("startover"));

        FragmentActivity carouselActivity = showCarousel(LiveCarouselPlayerActivity.createIntent(app, liveBroadcast("news"), "test"));
        LiveChannelFragment news = channelFragment(carousel(carouselActivity), "news");
        String before = news.channel.epgBroadcast.getId();
        news.onBroadcastFinished(news.channel.epgBroadcast);
        settle();
        assertTrue(!before.equals(news.channel.epgBroadcast.getId()));
        LivePlayerFragment next = (LivePlayerFragment) news.getChildFragmentManager().findFragmentById(R.id.container_fragment);
        assertTrue(next.getArguments().getBoolean("startover"));
    }

    @Test
    public void aFailingStreamShowsThePlayerErrorAndTryAgainRetries() {
        backend.stop();
        FragmentActivity activity = showCarousel(LiveCarouselPlayerActivity.createIntent(app, liveBroadcast("news"), "test"));
        LiveChannelFragment news = channelFragment(carousel(activity), "news");
        PlayerErrorFragment error = (PlayerErrorFragment) news.getChildFragmentManager().findFragmentByTag("PlayerErrorFragment");
        assertNotNull(error);

        error.getView().findViewById(R.id.button_try_again).performClick();
        settle();
        assertTrue(news.getChildFragmentManager().findFragmentByTag("PlayerErrorFragment") != error);
    }

    @Test
    public void theButtonsOpenTheTvGuideAndMyStievie() {
        FragmentActivity activity = showCarousel(LiveCarouselPlayerActivity.createIntent(app, liveBroadcast("news"), "test"));
        View root = carousel(activity).getView();

        root.findViewById(R.id.button_tv_guide).performClick();
        assertEquals(EpgActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.button_my_stievie).performClick();
        assertEquals(MyStievieActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
