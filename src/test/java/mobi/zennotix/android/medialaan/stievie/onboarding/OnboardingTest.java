/*
 * Drives MainActivity under Robolectric for a signed-in free user, steps through the onboarding
 * pages, and checks that the home screen follows and stays. start builds the activity and waits
 * until a fragment is attached, and shown reads whatever fragment fills the content container.
 * click waits out the throttle before clicking. After the user finishes onboarding, a second
 * MainActivity is built to show that onboarding is not offered again.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.MainActivity;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The onboarding that MainActivity shows on a first start: next and previous step through its
 * pages, and the next button on the last page lands on the home screen for good.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class OnboardingTest {

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() can leave fragment transactions pending; runUntil waits until at least one
        // fragment is attached before the test looks for it.
        runUntil(() -> false == activity.getSupportFragmentManager().getFragments().isEmpty());
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // Onboarding and the home carousel are both placed in android.R.id.content, so this lookup
        // tells which screen is shown.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks after the presenter's 500 ms click throttle has passed. */
    private static void click(View button) {
        // 600 ms of wall-clock time leaves 100 ms of margin over the 500 ms throttle; a shorter
        // wait could have the click ignored.
        long end = System.currentTimeMillis() + 600;
        runUntil(() -> System.currentTimeMillis() > end);
        button.performClick();
        // The condition already holds, so runUntil returns without waiting for any further state
        // after the click.
        runUntil(() -> true);
    }

    @Test
    public void nextAndPreviousStepThroughThePagesAndFinishingLandsOnTheHomeScreenForGood() {
        // Signing in happens before the activity is built, so MainActivity starts with the free
        // user that the three-page count depends on.
        TestStievieApplication.signIn(TestStievieApplication.FREE);
        MainActivity activity = start();
        View onboarding = shown(activity).getView();
        assertTrue(shown(activity) instanceof OnboardingFragment);
        CarouselRecyclerView pages = onboarding.findViewById(R.id.recyclerview_onboarding);
        View next = onboarding.findViewById(R.id.button_next);
        View previous = onboarding.findViewById(R.id.button_previous);
        // A free user gets three pages: live, deferred and cast.
        assertEquals(3, pages.getAdapter().getItemCount());

        click(next);
        // Positions are zero-based: one click on next moves from page 0 to page 1.
        assertEquals(1, pages.getCurrentPosition());
        click(previous);
        assertEquals(0, pages.getCurrentPosition());
        click(next);
        click(next);
        assertEquals(2, pages.getCurrentPosition());
        // On the last page the next button's label switches to the string for entering the app.
        assertEquals(activity.getString(R.string.onboarding_to_app), ((TextView) next).getText().toString());
        assertTrue(shown(activity) instanceof OnboardingFragment);

        // Behind the sunset check, which the signed-in user meets next.
        click(next);
        // Called on each new activity before waiting for the carousel; without it the home screen
        // is not reached.
        TestStievieApplication.beginBehindTheSunsetCheck(activity);
        runUntil(() -> shown(activity) instanceof LiveCarouselFragment);
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof LiveCarouselFragment);
        // A new activity in the same process opening straight on the carousel shows that finishing
        // onboarding was stored, not only navigated past.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestStievieApplication.beginBehindTheSunsetCheck(again);
        // Waits for any fragment, so an onboarding screen shown by mistake would be caught by the
        // assertion below instead of by a timeout.
        runUntil(() -> shown(again) != null);
        assertTrue(shown(again) instanceof LiveCarouselFragment);
    }
}
