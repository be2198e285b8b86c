/*
 * Checks the page-view and screen-view helpers by what they write to the Robolectric log, read
 * back per tag through ShadowLog. The Gemius and Firebase helpers are called directly with screen
 * names, and KruxHelper.execute gets Tag Manager style maps whose method entry selects a page-view
 * line or an event line.
 */
package mobi.zennotix.android.medialaan.stievie.tracking;

import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import mobi.zennotix.android.medialaan.stievie.tracking.gemius.GemiusPageView;
import mobi.zennotix.android.medialaan.stievie.tracking.tracker.krux.KruxHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreenViewTrackingTest {

    @Before
    public void setUp() {
        // The log is shared across tests, so clearing it lets each assertion read this test's
        // lines from index 0.
        ShadowLog.clear();
    }

    @Test
    public void screenViewsAreTrackedWithTheNamesTheScreensPass() {
        // The screens' own page views (home, epg, programs, detail) go to Gemius.
        GemiusPageView.sendPageView(RuntimeEnvironment.getApplication(), "home");
        GemiusPageView.sendPageView(RuntimeEnvironment.getApplication(), "epg");
        assertEquals(2, ShadowLog.getLogsForTag("Gemius").size());
        // Lines come in call order; startsWith leaves room for anything logged after the page map.
        assertTrue(ShadowLog.getLogsForTag("Gemius").get(0).msg.startsWith("audience FULL_PAGEVIEW {page=home}"));
        assertTrue(ShadowLog.getLogsForTag("Gemius").get(1).msg.startsWith("audience FULL_PAGEVIEW {page=epg}"));

        // Firebase gets a screen view event with the name the screen passes.
        FirebaseAnalyticsHelper.trackScreenView(RuntimeEnvironment.getApplication(), "profile/my_account");
        String screenView = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        // The logged line is passed as the assertion message, so a failure shows what was actually
        // written.
        assertTrue(screenView, screenView.contains("screenview") && screenView.contains("screen_name=profile/my_account"));

        // Tag Manager's page view tag goes to Krux with the screen name and the page and user
        // attributes split by their prefixes.
        Map<String, Object> tag = new HashMap<>();
        tag.put("method", "PageView");
        tag.put("screen_name", "profile/my_account");
        tag.put("page_section", "profile");
        tag.put("user_age", "30");
        new KruxHelper().execute(tag);
        String line = ShadowLog.getLogsForTag("Krux").get(0).msg;
        // The screen name follows "page view ". The page_ and user_ prefixes are stripped into the
        // page and user parts, so page_section becomes section=profile and user_age becomes
        // age=30.
        assertTrue(line, line.startsWith("page view profile/my_account page="));
        assertTrue(line, line.contains("section=profile"));
        assertTrue(line, line.contains("age=30"));
        // Neither the prefixed keys nor screen_name may appear as attributes.
        assertTrue(line, !line.contains("page_section") && !line.contains("screen_name"));
    }

    @Test
    public void tagManagerEventsGoToKruxWithTheirOwnId() {
        Map<String, Object> tag = new HashMap<>();
        tag.put("method", "Event");
        tag.put("event_uid", "K4bz9Q");
        tag.put("section", "live");
        new KruxHelper().execute(tag);
        String line = ShadowLog.getLogsForTag("Krux").get(0).msg;
        // An Event tag logs its event_uid right after "event ", and its other entries follow as
        // attributes, here section=live.
        assertTrue(line, line.startsWith("event K4bz9Q "));
        assertTrue(line, line.contains("section=live"));
    }
}
