/*
 * Runs the offline ad path end to end against a local BackendServer: fetch the ads for a download,
 * store them in the offline ads provider, read them back through OfflineAdStore, and let
 * OfflineAdScheduler start them. setUp starts the server and gives AdsApiManager an OkHttp client
 * that rewrites every request to it, and tearDown stops the server. The Host records the name of
 * each callback in call order, and the test compares that list with the expected start of an
 * offline pre-roll.
 */
package mobi.zennotix.android.medialaan.stievie.advertising;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.android.player.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakListener;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdHost;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdPlayerHost;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.AdBreakTracker;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.OfflineAdScheduler;
import mobi.zennotix.android.medialaan.stievie.api.ads.AdsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.ads.results.AdsResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.OfflineAdStore;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;
import mobi.zennotix.android.medialaan.stievie.providers.OfflineAdsContentProvider;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline ads: the JSON ad request for a download is fetched from the FreeWheel host (the backend
 * stand-in), the ads are stored with the download, and the stored pre-roll plays before the
 * offline content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineAdsTest {

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        UserRepository.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port; baseUrl() then gives the address in use.
        backend = BackendServer.start(0);
        // As StievieApplication.createHttpClient does with "backend.url": every host goes to the
        // stand-in, the path kept.
        HttpUrl target = HttpUrl.parse(backend.baseUrl());
        // Only scheme, host and port are replaced, so a request for any host's /ads/x path arrives
        // at the local server as /ads/x with its query unchanged.
        AdsApiManager.init(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build())
                .build())).build());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void adsOfADownloadAreFetchedStoredAndThePrerollPlaysBeforeTheContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cue points at 0 and 120 for a 600 s episode, passed as a mutable copy of the two values.
        List<Integer> cuePoints = new ArrayList<>(Arrays.asList(0, 120));

        // toBlocking().single() waits for the one result and fails if the observable emits none or
        // more than one.
        AdsResult result = AdsApiManager.getInstance().getAds(app, "episode-1", 600, cuePoints, "vtm").toBlocking().single();
        // The fetched ads are tied to download-1; three are expected from the server's answer for
        // these cue points.
        List<OfflineAd> fetched = result.getOfflineAds("download-1");
        assertEquals(3, fetched.size());

        // Stored as the download job stores them, then read back through the store.
        ContentValues[] values = new ContentValues[fetched.size()];
        // Each ad becomes one row under the provider's column names, with its type stored by the
        // enum's name.
        for (int i = 0; i < fetched.size(); i++) {
            OfflineAd ad = fetched.get(i);
            values[i] = new ContentValues();
            values[i].put("ad_id", ad.adId);
            values[i].put("download_id", ad.downloadId);
            values[i].put("cuepoint", ad.cuePoint);
            values[i].put("url", ad.url);
            values[i].put("duration", ad.duration);
            values[i].put("type", ad.type.name());
        }
        // bulkInsert writes all rows; queryByDownloadId reads them back, and its first emission
        // must hold all three.
        app.getContentResolver().bulkInsert(OfflineAdsContentProvider.contentUri, values);
        List<OfflineAd> stored = OfflineAdStore.queryByDownloadId(app, "download-1").toBlocking().first();
        assertEquals(3, stored.size());
        OfflineAd preroll = null;
        // If more than one pre-roll were stored, the last one in the list would be the one kept.
        for (OfflineAd ad : stored) {
            if (ad.type == OfflineAd.AdType.PREROLL) preroll = ad;
        }
        // The stored pre-roll URL must start with the local server's base URL followed by /ads/.
        assertTrue(preroll != null && preroll.url.startsWith(backend.baseUrl() + "/ads/"));

        Host host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
        OfflineAdScheduler scheduler = new OfflineAdScheduler(host, "download-1");
        // Same duration and cue points as the fetch, from position 0; the scheduler looks up the
        // stored ads for download-1.
        scheduler.requestAds(600, cuePoints, 0);
        // Polls up to 200 times, 10 ms apart (about 2 s in all), idling the main looper each time,
        // until a first callback is recorded.
        for (int i = 0; i < 200 && host.calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The pre-roll is handed to the ad player; the content has not been started.
        assertEquals(Arrays.asList("onAdsReady", "startAdBreak", "adTag:" + preroll.url.hashCode()), host.calls);
        // The scheduler still reports an ad as playing at this point.
        assertTrue(scheduler.isPlayingAd());
    }

    /**
     * Implements the three host interfaces; each callback that matters here appends its name to
     * calls, and setAdTag appends the tag with it.
     */
    private static final class Host implements AdHost, AdBreakListener, AdPlayerHost {
        final List<String> calls = new ArrayList<>();
        final Activity activity;
        final PlayerView playerView;
        final FrameLayout adContainer;

        Host(Activity activity) {
            this.activity = activity;
            // A real player view, returned by getPlayerView for the ad player to use.
            this.playerView = new PlayerView(activity);
            this.adContainer = new FrameLayout(activity);
        }

        @Override public Activity getHostActivity() { return activity; }
        @Override public ViewGroup getVideoDisplayBase() { return adContainer; }
        @Override public boolean isLive() { return false; }
        @Override public void onAdsReady() { calls.add("onAdsReady"); }
        @Override public void onRequestFailed() { calls.add("onRequestFailed"); }
        @Override public void pauseContent() { calls.add("pauseContent"); }
        @Override public void resumeContent() { calls.add("resumeContent"); }
        @Override public void setAdBreakTracker(AdBreakTracker adBreakTracker) { }
        @Override public void startAdBreak() { calls.add("startAdBreak"); }
        @Override public void endAdBreak() { calls.add("endAdBreak"); }
        @Override public void endPostrolls() { calls.add("endPostrolls"); }
        @Override public void setAdTag(String adTag) { calls.add("adTag:" + adTag); }
        @Override public PlayerView getPlayerView() { return playerView; }
        @Override public void onMidrollReached(double position) { }
        @Override public void onAdBreakStart() { }
        @Override public void onAdBreakEnd() { }
        @Override public void onAdProgress(double position) { }
        @Override public void onAdComplete() { }
        @Override public void onAdError(String message) { }
    }
}
