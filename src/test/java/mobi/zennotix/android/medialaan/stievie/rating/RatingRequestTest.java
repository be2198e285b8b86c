/*
 * Drives the guide's rating banner inside a Robolectric activity, with the remote config answered
 * by a local MockWebServer. setUp resets the remote config singleton, points its fetch URL at the
 * server, signs in a FREE user and attaches an EpgFragment to a plain activity. Each test calls
 * ratingCheck, which queues a request_review answer, triggers the check and waits until the new
 * config is activated. It then reads the banner buttons and the user's last show time and store
 * flag. The show time must be set before a check, because it decides whether a requested banner is
 * due.
 */
package mobi.zennotix.android.medialaan.stievie.rating;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.fragments.epg.EpgFragment;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rating banner of a screen (the guide, hosted directly: EpgActivity puts up the sunset
 * screen today) after the rating flow finished: it shows when the remote config asks for a review
 * and it was not shown in the last four months, its positive answer opens the store for good, its
 * negative one only hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class RatingRequestTest {

    /**
     * Answers the remote config's fetch; ratingCheck queues one answer for each check.
     */
    private final MockWebServer remoteConfig = new MockWebServer();
    private ActivityController<AppCompatActivity> controller;
    private EpgFragment guide;
    private UserRepository user;

    @Before
    public void setUp() throws Exception {
        // The remote config keeps its instance (the last test's application and caches) statically.
        Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        remoteConfig.start();
        // Set before anything calls getInstance, so the fresh instance fetches from this server's
        // /template path; ratingCheck asserts that the fetch arrives here.
        System.setProperty("firebase.remoteconfig.url", remoteConfig.url("/template").toString());
        TestStievieApplication.signIn(TestStievieApplication.FREE);
        // Used to preset and read the banner's last show time and the store flag between checks.
        user = UserRepository.getInstance();
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        guide = new EpgFragment();
        // commitNow attaches the guide synchronously, so its view exists before banner() looks up
        // buttons and before onRatingFinished is called.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a later test's configuration does not pick up the URL of this stopped
        // server.
        System.clearProperty("firebase.remoteconfig.url");
        remoteConfig.shutdown();
    }

    /** The rating flow finishes and the guide comes back to the foreground; returns once the check has its answer. */
    private void ratingCheck(boolean requestReview) throws InterruptedException {
        // Queued before the check starts, so the fetch it triggers gets this answer; the flag goes
        // in as the JSON string "true" or "false".
        remoteConfig.enqueue(new MockResponse().setBody("{\"entries\":{\"request_review\":\"" + requestReview + "\"}}"));
        ConfigCacheClient activated = FirebaseRemoteConfig.getInstance().activatedConfigsCache;
        // Taken before the check, so the wait below can tell the newly activated container from
        // the old one by reference.
        ConfigContainer before = activated.getBlocking();
        guide.onRatingFinished();
        // Pausing and resuming brings the guide back to the foreground, which is where the check
        // runs after onRatingFinished.
        controller.pause().resume();
        // takeRequest returns null after ten seconds without a fetch, so a missing fetch fails
        // here instead of hanging.
        assertNotNull(remoteConfig.takeRequest(10, TimeUnit.SECONDS));
        // Waits until a different container is active, meaning the fetched answer is in use,
        // before the caller looks at the banner.
        runUntil(() -> activated.getBlocking() != before);
    }

    private View banner(int button) {
        // findViewById returns null when the banner was never added, and the tests read that as
        // the banner not showing.
        return guide.getView().findViewById(button);
    }

    private static long monthsAgo(int months) {
        // Calendar subtracts whole calendar months; monthsAgo(0) is simply the current time.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MONTH, -months);
        return time.getTimeInMillis();
    }

    @Test
    public void theBannerShowsWhenAskedForAndDueAndItsPositiveAnswerOpensTheStoreForGood() throws Exception {
        ratingCheck(true);
        View positive = banner(R.id.button_rating_request_positive);
        assertTrue(positive.isShown());
        // Showing the banner stamps the show time, so the time must fall within the last minute
        // (now minus 60000 ms).
        assertTrue(user.getLastShowTimeRatingDialog() > monthsAgo(0) - 60000);

        positive.performClick();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's own package name after details?id=.
        assertEquals("market://details?id=" + controller.get().getPackageName(), store.getDataString());
        assertTrue(user.hasRatingDialogLinkedToPlayStore());

        // Once the store was opened, it is not asked again, even after four months.
        user.setLastShowTimeRatingDialog(0);
        ratingCheck(true);
        // Showing would stamp the current time, so a time still at 0 means the banner stayed away
        // despite request_review being true.
        assertEquals(0, user.getLastShowTimeRatingDialog());
    }

    @Test
    public void theBannerStaysAwayWhenNotAskedForOrShownRecentlyAndItsNegativeAnswerOnlyHidesIt() throws Exception {
        ratingCheck(false);
        // With request_review false, the banner is never added, whatever the show time.
        assertNull(banner(R.id.button_rating_request_positive));

        long threeMonthsAgo = monthsAgo(3);
        user.setLastShowTimeRatingDialog(threeMonthsAgo);
        ratingCheck(true);
        assertNull(banner(R.id.button_rating_request_positive));
        // Three months is inside the four-month window, so the banner stays away and the stored
        // time is not touched.
        assertEquals(threeMonthsAgo, user.getLastShowTimeRatingDialog());

        // Five months is outside the window, so the banner is due again.
        user.setLastShowTimeRatingDialog(monthsAgo(5));
        ratingCheck(true);
        View negative = banner(R.id.button_rating_request_negative);
        assertTrue(negative.isShown());
        negative.performClick();
        // One second of main-looper time lets the hiding animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View bar = (View) negative.getParent();
        assertTrue(bar.getMeasuredHeight() > 0);
        // The bar has slid down by its full height; the check above keeps a zero-height bar from
        // passing as 0 equals 0.
        assertEquals(bar.getMeasuredHeight(), bar.getTranslationY(), 0.5f);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // A negative answer starts no activity and leaves the store flag unset.
        assertFalse(user.hasRatingDialogLinkedToPlayStore());
    }
}
