/*
 * Starts MainActivity under Robolectric with TestStievieApplication and checks which screen it
 * lands on. start builds an activity through its whole setup and waits until some fragment is
 * added; shown reads the fragment in the content container. The onboarding flag and the sign-in
 * from TestStievieApplication choose the path: onboarding, login, or the sunset screen followed by
 * the home carousel. One test also prints the screens' texts and writes a screenshot.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.fragments.account.SsoFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;
import mobi.zennotix.android.medialaan.stievie.onboarding.OnboardingFragment;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static mobi.zennotix.android.medialaan.stievie.pvr.PvrTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own start: StievieApplication against the backend stand-in, then the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class MainActivityStartTest {

    private static Fragment shown(MainActivity activity) {
        // The fragment MainActivity shows fills android.R.id.content; the result is null while
        // nothing is there.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Fragments can be added after setup returns, so it waits until the fragment manager holds
        // at least one.
        runUntil(() -> false == activity.getSupportFragmentManager().getFragments().isEmpty());
        return activity;
    }

    @Test
    public void aFirstStartShowsTheOnboardingAndThenTheLogin() {
        // Without the onboarding flag changed, the first start shows onboarding.
        assertTrue(shown(start(new Intent())) instanceof OnboardingFragment);

        // With onboarding off and nobody signed in, the next start goes to the login fragment.
        UserRepository.getInstance().setShowOnboarding(false);
        assertTrue(shown(start(new Intent())) instanceof SsoFragment);
    }

    /**
     * Also the README's start command: prints the texts that the sunset screen shows, then, behind
     * the sunset check, those of the home screen, and writes the home screen to
     * target/start-screen.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSignedInStartShowsTheSunsetScreenTodayAndBehindItTheHomeScreenWithTheChannelsAndWhatIsOnNow() throws Exception {
        UserRepository.getInstance().setShowOnboarding(false);
        TestStievieApplication.signIn(TestStievieApplication.FREE);
        // Built without start, because here no fragment is added until the sunset check is passed,
        // and start would wait for one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        ShadowActivity.IntentForResult sunset = shadowOf(activity).peekNextStartedActivityForResult();
        // MainActivity first starts the sunset screen for result with request code 355 and shows
        // no fragment meanwhile.
        assertEquals(355, sunset.requestCode);
        assertEquals(SunsetPremiumActivity.class.getName(), sunset.intent.getComponent().getClassName());
        assertNull(shown(activity));
        // Builds the sunset activity from the very intent that MainActivity started, to read what
        // it shows.
        List<String> texts = new ArrayList<>(texts(Robolectric.buildActivity(SunsetPremiumActivity.class, sunset.intent).setup().get().getWindow().getDecorView()));
        System.out.println("The sunset screen shows: " + texts);

        // Lets the activity go on as if the sunset check were passed; the home fragment then
        // appears.
        TestStievieApplication.beginBehindTheSunsetCheck(activity);
        runUntil(() -> shown(activity) != null);
        Fragment home = shown(activity);
        assertTrue(String.valueOf(home), home instanceof LiveCarouselFragment);

        RecyclerView carousel = home.getView().findViewById(R.id.carouselrecyclerview);
        // Waits until the carousel's adapter exists and holds three items.
        runUntil(() -> carousel.getAdapter() != null && carousel.getAdapter().getItemCount() == 3);
        assertEquals(3, carousel.getAdapter().getItemCount());
        // The texts are collected afresh on each try, as the screen fills in over time; the loop
        // stops once either program title is on screen.
        runUntil(() -> {
            texts.clear();
            texts.addAll(texts(activity.getWindow().getDecorView()));
            return texts.contains("The Evening News") || texts.contains("Late Talk");
        });
        assertTrue(texts.toString(), texts.contains("The Evening News") || texts.contains("Late Talk"));

        System.out.println("The home screen shows: " + texts);
        View screen = activity.getWindow().getDecorView();
        // Draws the whole decor view into a bitmap of its size; the NATIVE graphics mode makes the
        // drawing produce real pixels.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, so a target directory must exist there;
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream png = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    @Test
    public void theLogoutExtraSignsOutAndTheShowLoginExtraShowsTheLogin() {
        UserRepository.getInstance().setShowOnboarding(false);
        TestStievieApplication.signIn(TestStievieApplication.FREE);
        // With show_login the login is shown even to a signed-in user, who stays signed in.
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("show_login", true));
        assertTrue(shown(activity) instanceof SsoFragment);
        assertTrue(UserRepository.getInstance().isLoggedIn());

        // A second activity with the logout extra; signing out can finish after start returns, so
        // the test waits for it.
        activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("logout", true));
        runUntil(() -> !UserRepository.getInstance().isLoggedIn());
        assertFalse(UserRepository.getInstance().isLoggedIn());
        // A copy that stays final, as the lambda cannot capture the reassigned activity variable.
        MainActivity finalActivity = activity;
        runUntil(() -> shown(finalActivity) instanceof SsoFragment);
        assertTrue(shown(activity) instanceof SsoFragment);
    }
}
