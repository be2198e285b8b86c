/*
 * Checks the sunset screen that gated screens start through BaseActivity.showSunsetIfNeeded, under
 * a plain Robolectric application. setUp clears the UserRepository singleton by reflection and
 * pins NetworkTime to a source that emits 0, so each test starts from a fresh repository and a
 * fixed clock. sunsetOf signs a user in, builds a gated screen and returns the activity that
 * screen started for a result. The tests expect the premium sunset for both the free and the
 * premium user with no way to close it, and expect the guide and a deep-linked detail to start it
 * as well.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sunset screens, as BaseActivity.showSunsetIfNeeded decides them for a screen that is gated
 * by it (as the TV guide, details and recordings are). Today, after 1 September 2020, the premium
 * notice is forced for every user and cannot be dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SunsetTest {

    /** A gated screen, as EpgActivity: it asks for the sunset on creation. */
    public static class GatedScreen extends BaseActivity {
        /**
         * Holds what showSunsetIfNeeded returned during onCreate, so the test can read whether the
         * sunset was started.
         */
        boolean sunsetShown;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sunsetShown = showSunsetIfNeeded();
        }
    }

    /**
     * Minimal account JSON for fromJson: a UID and the subscription id under the authorization
     * data; PREMIUM_USER differs only in those two values.
     */
    private static final String FREE_USER = "{\"UID\":\"user-1\",\"data\":{\"authorization\":{\"Stievie_free\":"
            + "{\"subscription\":{\"id\":\"free\"}}}}}";
    // Made premium here, among the tests only.
    private static final String PREMIUM_USER = "{\"UID\":\"user-2\",\"data\":{\"authorization\":{\"Stievie_free\":"
            + "{\"subscription\":{\"id\":\"premium\"}}}}}";

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static instance field is cleared so init builds a new repository, leaving no user
        // from an earlier test.
        Field field = UserRepository.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        UserRepository.init(app);
        // NetworkTime is replaced by one whose source emits 0 at once, so the app's clock needs no
        // network request.
        NetworkTime.instance = new NetworkTime(() -> Observable.just(0L));
    }

    @After
    public void tearDown() {
        // NetworkTime.instance is static and outlives the test, so its offset is reset to 0 after
        // each one.
        NetworkTime.instance.offset = 0;
    }

    private static ShadowActivity.IntentForResult sunsetOf(String user) {
        // The user is set before the screen is built, because the check runs in onCreate.
        UserRepository.getInstance().setUser(GigyaUser.fromJson(user));
        GatedScreen screen = Robolectric.buildActivity(GatedScreen.class).setup().get();
        assertTrue(screen.sunsetShown);
        // Robolectric records activities started for a result; the sunset must come with request
        // code 355.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(355, started.requestCode);
        return started;
    }

    @Test
    public void todayThePremiumSunsetIsForcedAndCannotBeDismissed() {
        Intent started = sunsetOf(PREMIUM_USER).intent;
        assertEquals(SunsetPremiumActivity.class.getName(), started.getComponent().getClassName());
        // Forced for every user since 1 September 2020.
        assertEquals(SunsetPremiumActivity.class.getName(), sunsetOf(FREE_USER).intent.getComponent().getClassName());

        // The sunset is built from the very intent the gated screen started, so it sees the same
        // extras.
        SunsetPremiumActivity sunset = Robolectric.buildActivity(SunsetPremiumActivity.class, started).setup().get();
        assertEquals(sunset.getString(R.string.sunset_premium_description_ended),
                ((TextView) sunset.findViewById(R.id.textview_sunset_premium_description)).getText().toString());
        View close = sunset.findViewById(R.id.button_close);
        // Neither close nor the footer action has a click listener; clicking close and pressing
        // back must both leave the activity running.
        assertFalse(close.hasOnClickListeners());
        assertFalse(sunset.findViewById(R.id.button_sunset_premium_footer_action).hasOnClickListeners());
        close.performClick();
        sunset.onBackPressed();
        assertFalse(sunset.isFinishing());
    }

    @Test
    public void theGuideAndADeepLinkedDetailPutUpTheSunsetToday() {
        // A free user is enough here, since the sunset is forced for every user.
        UserRepository.getInstance().setUser(GigyaUser.fromJson(FREE_USER));

        // The real guide and detail screens are built; each must start the sunset for a result
        // during setup, as GatedScreen does.
        EpgActivity guide = Robolectric.buildActivity(EpgActivity.class).setup().get();
        ShadowActivity.IntentForResult fromGuide = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(355, fromGuide.requestCode);
        assertEquals(SunsetPremiumActivity.class.getName(), fromGuide.intent.getComponent().getClassName());

        // A deep link to a program detail; the detail screen must still start the sunset with the
        // same request code.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("be.stievie://app/detail/x/program/p-quiz"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, link).setup().get();
        ShadowActivity.IntentForResult fromDetail = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(355, fromDetail.requestCode);
        assertEquals(SunsetPremiumActivity.class.getName(), fromDetail.intent.getComponent().getClassName());
    }
}
