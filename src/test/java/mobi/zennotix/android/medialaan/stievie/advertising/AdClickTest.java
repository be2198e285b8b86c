/*
 * Requests online ads for one asset through OnlineAdRequester, with a Host that records each URL
 * passed to onAdError, then opens AdvertisementActivity with that URL. After the request, the main
 * looper is idled so the requester's posted work runs before the count is checked. The intent is
 * started from a plain activity and read back from Robolectric's record, and the advertisement
 * activity built from it must hand the URL to its content fragment as the url_to_load argument.
 */
package mobi.zennotix.android.medialaan.stievie.advertising;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.activities.AdvertisementActivity;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakListener;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdHost;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.AdBreakTracker;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.OnlineAdRequester;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clicking an ad: the playing ad's click-through URL reaches the player (onAdError, as
 * FreewheelPlayerFragment stores it for its more-info link), and AdvertisementActivity opens with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdClickTest {

    @Test
    public void clickingTheAdOpensAdvertisementActivityWithItsUrl() {
        // The repository is initialised here because the plain Application in the config does not
        // do it.
        UserRepository.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity);
        OnlineAdRequester requester = new OnlineAdRequester(host, "asset-1", "vtm");
        // A request with 600, an empty cue point list and 0, so no mid-roll cue points are given.
        requester.requestAds(600, new ArrayList<>(), 0);
        // Idling the main looper runs what the requester posted; exactly one URL must then have
        // reached onAdError, and it must point at the ad server host.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.clickUrls.size());
        String clickUrl = host.clickUrls.get(0);
        assertTrue(clickUrl.startsWith("https://adserver.example/"));

        // Robolectric only records this start, so the activity is built from the recorded intent
        // below.
        activity.startActivity(AdvertisementActivity.createIntent(activity, clickUrl));
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), started.getComponent().getClassName());

        AdvertisementActivity advertisement = Robolectric.buildActivity(AdvertisementActivity.class, started).setup().get();
        Fragment web = advertisement.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The click URL must reach the web fragment unchanged as its url_to_load argument.
        assertEquals(clickUrl, web.getArguments().getString("url_to_load"));
    }

    /**
     * Implements both host interfaces in one object; every callback is a no-op except onAdError,
     * which appends its argument to clickUrls.
     */
    private static final class Host implements AdHost, AdBreakListener {
        final List<String> clickUrls = new ArrayList<>();
        final Activity activity;
        final FrameLayout adContainer;

        Host(Activity activity) {
            this.activity = activity;
            // An empty container for the ad views, returned by getVideoDisplayBase.
            this.adContainer = new FrameLayout(activity);
        }

        @Override public Activity getHostActivity() { return activity; }
        @Override public ViewGroup getVideoDisplayBase() { return adContainer; }
        @Override public boolean isLive() { return false; }
        @Override public void onAdsReady() { }
        @Override public void onRequestFailed() { }
        @Override public void pauseContent() { }
        @Override public void resumeContent() { }
        @Override public void setAdBreakTracker(AdBreakTracker adBreakTracker) { }
        @Override public void startAdBreak() { }
        @Override public void endAdBreak() { }
        @Override public void endPostrolls() { }
        @Override public void onMidrollReached(double position) { }
        @Override public void onAdBreakStart() { }
        @Override public void onAdBreakEnd() { }
        @Override public void onAdProgress(double position) { }
        @Override public void onAdComplete() { }
        @Override public void onAdError(String clickUrl) { clickUrls.add(clickUrl); }
    }
}
