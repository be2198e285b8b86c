package mobi.zennotix.android.medialaan.stievie.advertising;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakListener;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdHost;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.AdBreakTracker;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.OnlineAdRequester;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import tv.freewheel.ad.interfaces.ISlot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A VOD item with ads: OnlineAdRequester builds the ad request (a pre-roll, a mid-roll at each cue
 * point, a post-roll), the pre-roll plays before the content and the content starts after it; the
 * mid-roll plays when the playhead passes its cue point and the content resumes after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineAdsTest {

    @Test
    public void prerollPlaysBeforeTheContentAndTheMidrollAtItsCuePoint() {
        UserRepository.init(RuntimeEnvironment.getApplication());
        Host host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
        OnlineAdRequester requester = new OnlineAdRequester(host, "asset-1", "vtm");
        requester.requestAds(600, new ArrayList<>(Arrays.asList(120)), 0);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> slots = new ArrayList<>();
        for (ISlot slot : requester.getAdContext().getTemporalSlots()) {
            slots.add(slot.getTimePositionClass() + "@" + (int) slot.getTimePosition());
        }
        assertEquals(Arrays.asList("1@0", "2@120", "3@600"), slots);

        // The pre-roll plays; content waits for its end.
        assertEquals(Arrays.asList("onAdsReady", "startAdBreak", "onAdBreakStart"), host.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Arrays.asList("onAdsReady", "startAdBreak", "onAdBreakStart", "endAdBreak", "onAdBreakEnd"), host.calls);

        // The playhead passes the cue at 120 s: the mid-roll pauses the content, which resumes after it.
        host.calls.clear();
        Scrubber scrubber = new Scrubber(host.activity);
        scrubber.setMax(600);
        host.tracker.onScrubProgress(scrubber, 110);
        host.tracker.onScrubProgress(scrubber, 115);
        requester.onBufferedPosition(115_000);
        assertEquals(Arrays.asList(), host.calls);
        host.tracker.onScrubProgress(scrubber, 121);
        requester.onBufferedPosition(121_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pauseContent", "onAdBreakStart"), host.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(Arrays.asList("pauseContent", "onAdBreakStart", "resumeContent", "onAdBreakEnd"), host.calls);
    }

    private static final class Host implements AdHost, AdBreakListener {
        final List<String> calls = new ArrayList<>();
        final Activity activity;
        final FrameLayout adContainer;
        AdBreakTracker tracker;

        Host(Activity activity) {
            this.activity = activity;
            this.adContainer = new FrameLayout(activity);
        }

        @Override public Activity getHostActivity() { return activity; }
        @Override public ViewGroup getVideoDisplayBase() { return adContainer; }
        @Override public boolean isLive() { return false; }
        @Override public void onAdsReady() { calls.add("onAdsReady"); }
        @Override public void onRequestFailed() { calls.add("onRequestFailed"); }
        @Override public void pauseContent() { calls.add("pauseContent"); }
        @Override public void resumeContent() { calls.add("resumeContent"); }
        @Override public void setAdBreakTracker(AdBreakTracker adBreakTracker) { tracker = adBreakTracker; }
        @Override public void startAdBreak() { calls.add("startAdBreak"); }
        @Override public void endAdBreak() { calls.add("endAdBreak"); }
        @Override public void endPostrolls() { calls.add("endPostrolls"); }
        @Override public void onMidrollReached(double position) { }
        @Override public void onAdBreakStart() { calls.add("onAdBreakStart"); }
        @Override public void onAdBreakEnd() { calls.add("onAdBreakEnd"); }
        @Override public void onAdProgress(double position) { }
        @Override public void onAdComplete() { }
        @Override public void onAdError(String message) { }
    }
}
