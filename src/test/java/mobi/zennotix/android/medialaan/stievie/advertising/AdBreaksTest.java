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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.velnodex.c.AdBreakSeekPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Ad breaks in the stream (the HLS analytics session's): a seek over a break that has not played
 * yet lands on the break first. The FreeWheel mid-roll breaks are in OnlineAdsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdBreaksTest {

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
