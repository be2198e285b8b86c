package mobi.zennotix.android.medialaan.stievie.live;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.EpgActivity;
import mobi.zennotix.android.medialaan.stievie.activities.MainActivity;
import mobi.zennotix.android.medialaan.stievie.activities.MyStievieActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.LiveCarouselPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.LivePlayerActivity;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Nicam;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveChannelFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveToLiveFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.PlayerErrorFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.LivePlayerFragment;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live screens against the backend stand-in: the carousel and its tiles, zapping, playing a
 * channel up to the player SDK (whose licence check stays in force), start over and the next
 * broadcast, the player error with Try again and the geoblock message, and the buttons to the TV
 * guide and MyStievie.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class LiveScreensTest {

    private Application app;
    private final List<PlayerController> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserRepository.getInstance().setShowOnboarding(false);
        TestStievieApplication.signIn(TestStievieApplication.FREE);
    }

    /** Runs the main looper, its clock moving on with the real one, until done or 20 s. */
    private static void runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EpgBroadcast liveBroadcast(String channel) {
        return JsonUtils.fromJson("{\"id\":\"b-" + channel + "\",\"channel\":\"" + channel + "\"}", EpgBroadcast.class);
    }

    /** The carousel full screen on the given channel, as PlaybackLauncher opens it for a live broadcast. */
    private FragmentActivity showCarousel(String channel) {
        ActivityController<LiveCarouselPlayerActivity> controller = Robolectric.buildActivity(LiveCarouselPlayerActivity.class,
                LiveCarouselPlayerActivity.createIntent(app, liveBroadcast(channel), "test")).create();
        // The player controllers of the players put up on the channels, as the player SDK got them.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof LivePlayerFragment) {
                    players.add(((LivePlayerFragment) f).playerView.getPlayerController());
                }
            }
        }, true);
        FragmentActivity activity = controller.start().postCreate(null).resume().visible().get();
        runUntil(() -> channelFragment(activity, channel) != null);
        return activity;
    }

    private static LiveCarouselFragment carousel(FragmentActivity activity) {
        return (LiveCarouselFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static LiveChannelFragment channelFragment(FragmentActivity activity, String channel) {
        LiveCarouselFragment carousel = carousel(activity);
        if (carousel == null || carousel.getView() == null) {
            return null;
        }
        for (Fragment f : carousel.getChildFragmentManager().getFragments()) {
            if (f instanceof LiveChannelFragment && f.getView() != null
                    && ((LiveChannelFragment) f).getCurrentChannel() != null
                    && channel.equals(((LiveChannelFragment) f).getCurrentChannel().getId())) {
                return (LiveChannelFragment) f;
            }
        }
        return null;
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    private static Fragment shownIn(LiveChannelFragment channel) {
        return channel.getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    @Test
    public void theCarouselShowsEachChannelsLiveTileAndScrollingSelectsAChannel() {
        FragmentActivity activity = showCarousel("news");
        CarouselRecyclerView recycler = carousel(activity).getView().findViewById(R.id.carouselrecyclerview);
        assertEquals(3, recycler.getAdapter().getItemCount());

        // The tile shows what is on now, as the guide stored it.
        LiveChannelFragment news = channelFragment(activity, "news");
        View tile = news.getView().findViewById(R.id.livetileview);
        ViewGroup logos = tile.findViewById(R.id.layout_nicam_logos);
        runUntil(() -> logos.getChildCount() > 0);
        EpgBroadcast now = news.getCurrentChannel().epgBroadcast;
        assertTrue(now.getProgramName(), now.getProgramName().equals("The Evening News") || now.getProgramName().equals("Late Talk"));
        assertEquals(now.getProgramName(), ((TextView) tile.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(now.getProgress(), ((ProgressBar) tile.findViewById(R.id.progressbar_live_progress)).getProgress(), 1);
        assertEquals(Nicam.getNicamsAsList(now.getNicams()).size(), logos.getChildCount());
        assertTrue(news.getUserVisibleHint());

        recycler.smoothScrollToPosition(2);
        runUntil(() -> recycler.getCurrentPosition() == 2 && channelFragment(activity, "sports") != null
                && channelFragment(activity, "sports").getUserVisibleHint());
        assertEquals(2, recycler.getCurrentPosition());
        LiveChannelFragment sports = channelFragment(activity, "sports");
        assertTrue(sports.getUserVisibleHint());
        assertEquals("Match of the Day", ((TextView) sports.getView().findViewById(R.id.livetileview)
                .findViewById(R.id.textview_title)).getText().toString());
        // The channel scrolled away from no longer plays.
        assertFalse(news.getUserVisibleHint());
    }

    @Test
    public void playingAChannelReachesThePlayerSdkAndShowsItsInitError() throws Throwable {
        FragmentActivity activity = showCarousel("news");
        runUntil(() -> shownIn(channelFragment(activity, "news")) instanceof PlayerErrorFragment);

        // The stream fetched from the live API is what the player SDK was given.
        assertEquals(1, players.size());
        assertEquals(TestStievieApplication.backend().baseUrl() + "/media/live/news.m3u8", players.get(0).getPlayerConfig().url);
        // The SDK's init ends in the error its licence check raises here (no native libraries) ...
        try {
            PlayerSDK.awaitInitialization();
            fail("the SDK's licence check passed");
        } catch (UnsatisfiedLinkError expected) {
            // the check in force
        }
        // ... and the channel shows the app's player error instead of the player.
        assertTrue(shownIn(channelFragment(activity, "news")) instanceof PlayerErrorFragment);
    }

    @Test
    public void behindTheSdksLicenceCheckAChannelPlaysItsLiveStream() throws InterruptedException {
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        // Played where its live window holds a full minute: not in the first or the last minute of a broadcast.
        long slot = TestStievieApplication.backend().data().get("slotMinutes").getAsLong() * 60000;
        long inSlot = System.currentTimeMillis() % slot;
        Thread.sleep(inSlot < 60000 ? 60000 - inSlot : inSlot > slot - 60000 ? slot + 60000 - inSlot : 0);
        FragmentActivity activity = showCarousel("news");
        runUntil(() -> !players.isEmpty() && players.get(0).state == PlayerController.State.Playing);

        // The channel's live playlist was read: the SDK's player plays it.
        assertEquals(PlayerController.State.Playing, players.get(0).state);
        assertTrue(shownIn(channelFragment(activity, "news")) instanceof LivePlayerFragment);

        // The seek bar's live progress follows the window (30 s behind its end, where playback starts): the LIVE label shows ...
        View player = shownIn(channelFragment(activity, "news")).getView();
        Scrubber seekBar = player.findViewById(R.id.seekbar);
        TextView live = player.findViewById(R.id.textview_live);
        long playing = System.currentTimeMillis();
        runUntil(() -> System.currentTimeMillis() > playing + 2000);
        assertEquals(60000 - 30000, seekBar.getLiveProgress());
        assertEquals(View.VISIBLE, live.getVisibility());
        // ... and hides after a drag well behind it.
        seekBar.onStartTrackingTouch(seekBar);
        seekBar.setProgress(0);
        seekBar.onStopTrackingTouch(seekBar);
        runUntil(() -> live.getVisibility() == View.GONE);
        assertEquals(View.GONE, live.getVisibility());
    }

    @Test
    public void startOverPlaysFromTheStartAndTheNextBroadcastLoadsAtTheEnd() {
        FragmentActivity activity = showCarousel("news");
        LiveChannelFragment news = channelFragment(activity, "news");

        // A broadcast of the last hour without a VOD item plays from its start in the live player.
        long start = System.currentTimeMillis() - 40 * 60000L;
        EpgBroadcast aired = JsonUtils.fromJson("{\"id\":\"b-aired\",\"channel\":\"news\",\"start\":{\"display\":\"" + iso(start)
                + "\"},\"stop\":{\"display\":\"" + iso(start + 30 * 60000L) + "\"},\"episode\":{\"id\":\"e-none\"}}", EpgBroadcast.class);
        PlaybackLauncher.playBroadcast(activity, aired, null, "test", null);
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity playerActivity = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup().get();
        LivePlayerFragment player = (LivePlayerFragment) playerActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        runUntil(() -> player.playerView.getPlayerController().getPlayerConfig() != null);
        PlayerConfig config = player.playerView.getPlayerController().getPlayerConfig();
        assertEquals(TestStievieApplication.backend().baseUrl() + "/media/live/news.m3u8", config.url);
        assertEquals(1000L, config.positionToPlay);
        assertEquals(View.GONE, player.getView().findViewById(R.id.textview_seek_to_start).getVisibility());
        playerActivity.finish();

        // At the end of what is on now (the live player's Finished state, reported as LivePlayerFragment
        // does; behind the SDK's licence check nothing plays to its end), the channel loads the next
        // broadcast of the guide and waits on the live-to-live screen until the stream has reached it.
        runUntil(() -> shownIn(news) instanceof PlayerErrorFragment);
        EpgBroadcast current = news.getCurrentChannel().epgBroadcast;
        // The carousel stores the broadcast day that holds now (05:00 to 05:00 Brussels time); after
        // its last broadcast the next one is in the day after, held once the guide has loaded it.
        Calendar end = Calendar.getInstance(TimeUtils.BRUSSELS_ZONE);
        end.setTimeInMillis(current.getBroadcastEndDate());
        if (end.get(Calendar.HOUR_OF_DAY) == 5 && end.get(Calendar.MINUTE) == 0) {
            EpgRepository.getBroadcastsForDay(app, end, Collections.singletonList(news.getCurrentChannel()))
                    .timeout(20, TimeUnit.SECONDS).toBlocking().single();
        }
        news.onBroadcastFinished(current);
        runUntil(() -> shownIn(news) instanceof LiveToLiveFragment);
        EpgBroadcast next = news.getCurrentChannel().epgBroadcast;
        assertEquals(current.getBroadcastEndDate(), next.getBroadcastDate());
        assertEquals(next.getProgramName(), ((TextView) news.getView().findViewById(R.id.livetileview)
                .findViewById(R.id.textview_title)).getText().toString());
        assertTrue(shownIn(news) instanceof LiveToLiveFragment);
    }

    @Test
    public void aFailingStreamShowsThePlayerErrorAndTryAgainRetries() throws Exception {
        FragmentActivity activity = showCarousel("news");
        LiveChannelFragment news = channelFragment(activity, "news");
        runUntil(() -> shownIn(news) instanceof PlayerErrorFragment);
        assertEquals(1, players.size());

        // While the backend is down the stream can't be fetched: Try again ends in the player error.
        String baseUrl = TestStievieApplication.backend().baseUrl();
        TestStievieApplication.backend().stop();
        Fragment error = shownIn(news);
        error.getView().findViewById(R.id.button_try_again).performClick();
        runUntil(() -> shownIn(news) instanceof PlayerErrorFragment && shownIn(news) != error);
        assertTrue(shownIn(news) instanceof PlayerErrorFragment);
        assertEquals(1, players.size());

        // Back up, Try again fetches the stream and hands it to a new player.
        BackendServer backend = BackendServer.start(Integer.parseInt(baseUrl.substring(baseUrl.lastIndexOf(':') + 1)));
        try {
            shownIn(news).getView().findViewById(R.id.button_try_again).performClick();
            runUntil(() -> players.size() == 2);
            assertEquals(2, players.size());
            assertEquals(baseUrl + "/media/live/news.m3u8", players.get(1).getPlayerConfig().url);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aGeoblockedChannelShowsTheGeoblockMessageAbroad() {
        // The geoblock probe found the user abroad; the stand-in's "sports" streams only at home.
        UserRepository.getInstance().setAbroad(true);
        FragmentActivity activity = showCarousel("sports");
        LiveChannelFragment sports = channelFragment(activity, "sports");
        runUntil(() -> shownIn(sports) instanceof PlayerErrorFragment);
        View error = shownIn(sports).getView();
        assertEquals(app.getString(R.string.player_error_geoblock_title), ((TextView) error.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(app.getString(R.string.player_error_geoblock_body), ((TextView) error.findViewById(R.id.textview_description)).getText().toString());
    }

    @Test
    public void theButtonsOpenTheTvGuideAndMyStievie() {
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent()).setup().get();
        TestStievieApplication.beginBehindTheSunsetCheck(activity);
        runUntil(() -> carousel(activity) != null && carousel(activity).getView() != null);
        View root = carousel(activity).getView();

        root.findViewById(R.id.button_tv_guide).performClick();
        assertEquals(EpgActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // One throttle of a second is shared by both buttons.
        long clicked = System.currentTimeMillis();
        runUntil(() -> System.currentTimeMillis() > clicked + 1100);
        root.findViewById(R.id.button_my_stievie).performClick();
        assertEquals(MyStievieActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
