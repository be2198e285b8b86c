package mobi.zennotix.android.medialaan.stievie.advertising;

import android.app.Application;

import com.branovex.android.player.PlayerController;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.hls.analytic.advert.LinearCreative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.advertising.schedule.AdBreakTracker;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.AdSlotScheduler;
import mobi.zennotix.android.medialaan.stievie.velnodex.c.AdBreakSeekPolicy;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mid-roll breaks: a break plays when the playhead passes its cue point, and a seek over a break
 * that has not played yet lands on the break first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBreaksTest {

    @Test
    public void midrollPlaysWhenThePlayheadPassesItsCuePoint() {
        Application app = RuntimeEnvironment.getApplication();
        IAdContext adContext = AdManager.getInstance(app).newContext();
        AdRequestConfiguration request = new AdRequestConfiguration("https://ads.example/", "profile");
        request.getTemporalSlotConfigurations().add(new TemporalSlotConfiguration("Standard Mid-roll 1", "MIDROLL", 120));
        List<String> started = new ArrayList<>();
        adContext.addEventListener("slotStarted", (IEvent event) -> started.add((String) event.getData().get("customId")));
        adContext.submitRequestWithConfiguration(request, 30.0);
        shadowOf(app.getMainLooper()).idle();

        // 600 s of content on a 600-step bar: the cue at 120 s sits at step 120.
        AdBreakTracker tracker = new AdBreakTracker(600, 0);
        AdSlotScheduler slots = new AdSlotScheduler(adContext.getTemporalSlots(), tracker, 0);
        Scrubber scrubber = new Scrubber(app);
        scrubber.setMax(600);
        scrubber.setCuePointLocations(tracker);

        tracker.onScrubProgress(scrubber, 100);
        tracker.onScrubProgress(scrubber, 110);
        assertFalse(slots.playScheduledMidroll());

        tracker.onScrubProgress(scrubber, 125);
        assertTrue(slots.playScheduledMidroll());
        shadowOf(app.getMainLooper()).idle();
        assertEquals(Arrays.asList("Standard Mid-roll 1"), started);
        assertTrue(slots.isCurrentAdPlaying());
        assertEquals(120.0, slots.getCurrentAdPosition(), 0.0);

        // Once played, passing the same point again plays nothing.
        slots.stopCurrentAd();
        tracker.onScrubProgress(scrubber, 119);
        tracker.onScrubProgress(scrubber, 130);
        assertFalse(slots.playScheduledMidroll());
    }

    @Test
    public void seekingOverAnUnplayedBreakLandsOnTheBreakFirst() {
        PlayerController player = new PlayerController(RuntimeEnvironment.getApplication());
        AdBreak unplayed = adBreak(10_000);
        AdBreak watched = adBreak(40_000);
        watched.setActive(false);
        List<AdBreak> breaks = Arrays.asList(unplayed, watched);

        AdBreakSeekPolicy policy = new AdBreakSeekPolicy(player, false);
        assertEquals(10_000, policy.willSeekTo(60_000, breaks));
        // A seek into the break starts it from its beginning; a break already watched is no stop.
        assertEquals(10_000, policy.willSeekTo(12_000, breaks));
        assertFalse(policy.canSeek(12_000, breaks));
        assertEquals(42_000, policy.willSeekTo(42_000, breaks));

        unplayed.setActive(false);
        assertEquals(60_000, policy.willSeekTo(60_000, breaks));
    }

    /** A break of one 5 s advert, as the session builds it from the stream's VAST. */
    private static AdBreak adBreak(long startMillis) {
        LinearCreative creative = new LinearCreative("c" + startMillis, "a" + startMillis, new HashMap<>(), null,
                "http://ads.example/" + startMillis + ".mp4", null, null);
        Advert advert = Advert.create("a" + startMillis + "_YO_" + startMillis, "00:00:05", 1, null, "", "", "", "", "",
                null, creative, null, null, false, "test");
        AdBreak adBreak = new AdBreak(startMillis, 5_000);
        adBreak.setAdverts(Collections.singletonList(advert));
        return adBreak;
    }
}
