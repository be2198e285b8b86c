package mobi.zennotix.android.medialaan.stievie.velnodex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.squareup.otto.Subscribe;
import com.velnodex.android.hls.analytic.SessionNonLinearStartOver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.activities.player.LivePlayerActivity;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.BroadcastsListParams;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.fragments.player.VelnodexPlaybackFragment;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotStartedEvent;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-over with server-side ads: an aired broadcast of the programme that the backend
 * stand-in's data set marks is not on demand, so the guide's play button (PlaybackLauncher) plays
 * it near-live; the near-live answer names its stream on the ad-insertion server, and
 * VelnodexPlaybackFragment plays it through the velnodex session, whose ad break the seek policy
 * and the ad views follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class StartOverAdsTest {

    /** Each ad break as the tracking hears it start: its kind and its place in the stream (ms). */
    private final List<String> breaks = new ArrayList<>();

    @Subscribe
    public void onSlotStarted(SlotStartedEvent event) {
        breaks.add(event.slot + "@" + event.getTimeMillis());
    }

    @Test
    public void aStartOverPlaysItsAdBreakWhichASeekCannotSkip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestStievieApplication.signIn(TestStievieApplication.FREE);
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        BusProvider.getBus().register(this);
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        EpgBroadcast aired = null;
        for (EpgBroadcast broadcast : EpgApiManager.getInstance().broadcastList(new BroadcastsListParams.Builder()
                .setChannels("sports").setFrom(String.valueOf(now - 89 * 60000)).setUntil(String.valueOf(now))).toBlocking().first()) {
            aired = broadcast.getStatus() == Status.AIRED ? broadcast : aired;
        }

        PlaybackLauncher.playBroadcast(guide, aired, null, "epg_vod", null);
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no player screen started", started[0]);
        assertEquals(LivePlayerActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<LivePlayerActivity> screen = Robolectric.buildActivity(LivePlayerActivity.class, started[0]).setup();
        FragmentActivity activity = screen.get();
        Fragment player = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        PlayerController controller = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayerController();
        runUntil(() -> controller.state == PlayerController.State.Playing
                && session(player) != null && !session(player).getAdBreaks().isEmpty());

        // The session's stream plays: the broadcast's slot with the 15 s ad, on the node that opened the session.
        assertEquals(PlayerController.State.Playing, controller.state);
        assertTrue(controller.getPlayerConfig().url, controller.getPlayerConfig().url.matches(
                "http://127\\.0\\.0\\.1:\\d+/csm/startover/" + aired.getId() + "/master\\.m3u8;jsessionid=[^?]+\\?broadcast=" + aired.getId()));
        assertEquals((30 * 60 + 15) * 1000, controller.getDuration());

        // A few seconds in, the seek bar's progress is the player's position in ms, of the broadcast's 30 minutes.
        Scrubber seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(30 * 60 * 1000, seekBar.getMax());
        assertEquals(controller.getPosition(), seekBar.getProgress(), 1000);

        // Dragged past the break (at 10 s), the seek stops at its start, where the break plays with its ad views.
        seekBar.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60000);
        seekBar.onStopTrackingTouch(seekBar);
        assertEquals(10000, controller.getPosition());
        View adInfo = activity.findViewById(R.id.ad_info_layout);
        runUntil(() -> adInfo.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, adInfo.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_more_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_forward).getVisibility());
        assertEquals(Arrays.asList("MIDROLL@10000"), breaks);

        // Once playback passes the break's end, the ad views go and the seek goes on to where it was dragged.
        for (int step = 0; step < 40 && adInfo.getVisibility() == View.VISIBLE; step++) {
            // Half a second of playback, then time for the player adapter's playhead report (each 200 ms).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(300);
        }
        runUntil(() -> adInfo.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, adInfo.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_forward).getVisibility());
        assertEquals(60, controller.getPosition() / 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(controller.getPosition(), seekBar.getProgress(), 1000);
        screen.pause().stop().destroy();
        BusProvider.getBus().unregister(this);
    }

    private static SessionNonLinearStartOver session(Fragment player) {
        try {
            Field session = VelnodexPlaybackFragment.class.getDeclaredField("session");
            session.setAccessible(true);
            return (SessionNonLinearStartOver) session.get(player);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
