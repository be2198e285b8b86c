package mobi.zennotix.android.medialaan.stievie.advertising;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.activities.player.HlsPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideosListParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotStartedEvent;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A VOD video with ads, played from the detail's play button (PlaybackLauncher) behind the player
 * SDK's licence check: the stand-in's data give it a FreeWheel id and a cue point at 90 s, so its
 * pre-roll plays before the content, and its mid-roll when playback passes the cue point or a seek
 * goes past it; the content resumes after each break.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class OnlineAdsTest {

    /** The data set's video with a FreeWheel id and a cue point at 90 s. */
    private static final String EPISODE = "e-s-talk-1-1";

    private FragmentActivity activity;
    private PlayerController controller;
    private Scrubber seekBar;
    /** Each ad break as it starts: its kind and its place in the content (s). */
    private final List<String> breaks = new ArrayList<>();

    @Subscribe
    public void onSlotStarted(SlotStartedEvent event) {
        breaks.add(event.slot + "@" + event.getSeconds());
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        BusProvider.getBus().register(this);
        VideoItem item = VodApiManager.getInstance().videosList(app,
                new VideosListParams.Builder().setEpisodeIds(EPISODE).build()).toBlocking().first().getVideos().get(0);
        assertEquals("fw-talk-1-1", item.getFreeWheelId());

        PlaybackLauncher.playVideo(Robolectric.buildActivity(Activity.class).setup().get(), item, null, "detail_vod", null);
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        activity = Robolectric.buildActivity(HlsPlayerActivity.class, started[0]).setup().get();
        controller = ((PlayerView) activity.findViewById(R.id.player_view)).getPlayerController();
        seekBar = activity.findViewById(R.id.seekbar);

        // The pre-roll plays once the content is ready, the content waiting for its 15 s.
        runUntil(() -> !breaks.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        runUntil(() -> controller.state == PlayerController.State.Playing);
        assertEquals(Arrays.asList("PREROLL@0"), breaks);
        assertEquals(PlayerController.State.Playing, controller.state);
        assertFalse(adShowing());
    }

    private boolean adShowing() {
        return activity.findViewById(R.id.ad_info_layout).getVisibility() == View.VISIBLE;
    }

    /** Plays on second by second until a mid-roll starts, for at most the given seconds. */
    private void playUntilAMidroll(int seconds) {
        for (int s = 0; s < seconds && breaks.size() < 2; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The mid-roll at 90 s plays in place of the content, which plays again from the given second after it. */
    private void assertMidrollThenContentAt(int second) {
        assertEquals(Arrays.asList("PREROLL@0", "MIDROLL@90"), breaks);
        assertEquals(PlayerController.State.Idle, controller.state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        runUntil(() -> controller.state == PlayerController.State.Playing);
        assertFalse(adShowing());
        assertEquals(PlayerController.State.Playing, controller.state);
        assertEquals(second, controller.getPlayerConfig().positionToPlay / 1_000_000);
    }

    @Test
    public void theScrubberMovesWhilePlayingAndTheMidrollStartsWhenPlaybackPassesItsCuePoint() {
        int progress = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("the scrubber stood still", seekBar.getProgress() > progress);

        playUntilAMidroll(100);
        assertMidrollThenContentAt(90);
        // The break played once: playing on does not start it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, breaks.size());
    }

    @Test
    public void seekingPastACuePointPlaysThatBreakFirstThenResumesAtTheSoughtPosition() {
        // The user drags the thumb from where it stands near the start (the content may have played
        // some seconds by now; a touch on the thumb moves it by the finger's travel) to the middle
        // of the bar (750 s of 1500 s).
        seekBar.layout(0, 0, 1000 + seekBar.getPaddingLeft() + seekBar.getPaddingRight(), 40);
        long time = SystemClock.uptimeMillis();
        int y = 20;
        float thumb = seekBar.getPaddingLeft() + 1000f * seekBar.getProgress() / seekBar.getMax();
        seekBar.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, thumb, y, 0));
        float middle = seekBar.getPaddingLeft() + 500;
        seekBar.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, middle, y, 0));
        seekBar.onTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, middle, y, 0));

        playUntilAMidroll(5);
        assertMidrollThenContentAt(750);
    }
}
