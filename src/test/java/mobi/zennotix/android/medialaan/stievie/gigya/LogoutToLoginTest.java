package mobi.zennotix.android.medialaan.stievie.gigya;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.gigya.android.sdk.Gigya;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.MainActivity;
import mobi.zennotix.android.medialaan.stievie.activities.SearchActivity;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.fragments.account.SsoFragment;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log out from any screen: when the stored user's account can no longer be read from Gigya,
 * "stievie_logged_out" is broadcast, the screen in the foreground (a BaseActivity) starts
 * MainActivity with "show_login", and MainActivity shows the login page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class LogoutToLoginTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GigyaUtils.appContext = app;
    }

    @After
    public void tearDown() {
        GigyaUtils.appContext = null;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theForegroundScreenReturnsToTheLogin() {
        UserRepository repository = UserRepository.getInstance();
        repository.setShowOnboarding(false);
        repository.setUser(GigyaUser.fromJson("{\"UID\":\"user-1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"1\"}"));
        // Any screen of the app in the foreground: the search screen.
        Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(app)).setup();

        Gigya.getInstance().logout();
        Gigya.getInstance().send("accounts.getAccountInfo", null, new GigyaUtils.LogoutCallback());
        long deadline = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            sleep();
        }

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("show_login", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof SsoFragment);
        assertEquals(main.getString(R.string.login_url), shadowOf(((SsoFragment) shown).webView).getLastLoadedUrl());
    }
}
