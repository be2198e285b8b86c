package mobi.zennotix.android.medialaan.stievie.fragments.account;

import android.content.Intent;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.MainActivity;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in on the login screen that MainActivity shows to a signed-out user: the login page's
 * success event (through the web bridge SsoFragment attaches) gives a Gigya user, which the app
 * exchanges for a token at the backend stand-in and stores, and then MainActivity hears that a
 * session started and shows the home screen, behind the sunset check. A failed login stays on the login page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class SsoFragmentTest {

    private MainActivity main;
    private SsoFragment login;
    private String loginUrl;

    @Before
    public void setUp() {
        UserRepository.getInstance().setShowOnboarding(false);
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        TestStievieApplication.runUntil(() -> shown() != null);
        login = (SsoFragment) shown();
        loginUrl = main.getString(R.string.login_url);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void submit(String loginId, String password) {
        WebViewClient bridge = shadowOf(login.webView).getWebViewClient();
        assertTrue(bridge.shouldOverrideUrlLoading(login.webView, "gigya://login?loginID=" + loginId + "&password=" + password));
    }

    @Test
    public void theLoginPageIsShown() {
        assertFalse(loginUrl.isEmpty());
        assertEquals(loginUrl, shadowOf(login.webView).getLastLoadedUrl());
    }

    @Test
    public void signingInStoresTheUserAndTokenAndStartsTheSession() {
        submit("test.user@example.org", "test");
        TestStievieApplication.runUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        TestStievieApplication.beginBehindTheSunsetCheck(main);
        TestStievieApplication.runUntil(() -> shown() instanceof LiveCarouselFragment);

        assertTrue(String.valueOf(shown()), shown() instanceof LiveCarouselFragment);
        UserRepository repository = UserRepository.getInstance();
        assertEquals("user-1", repository.getUser().uid);
        assertEquals("token-user-1", repository.getToken());
        assertEquals("user-1-sp1", repository.getSubProfileId());
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginPage() {
        submit("test.user@example.org", "wrong");
        TestStievieApplication.runUntil(() -> true);

        assertFalse(UserRepository.getInstance().isLoggedIn());
        assertSame(login, shown());
        assertEquals(loginUrl, shadowOf(login.webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedTokenExchangeReloadsTheLoginPage() throws Exception {
        TestStievieApplication.backend().stop();
        // The user has moved on from the first page of the sign-in.
        login.webView.loadUrl("about:blank");
        submit("test.user@example.org", "test");
        TestStievieApplication.runUntil(() -> loginUrl.equals(shadowOf(login.webView).getLastLoadedUrl()));

        assertFalse(UserRepository.getInstance().isLoggedIn());
        assertSame(login, shown());
        assertEquals(loginUrl, shadowOf(login.webView).getLastLoadedUrl());
    }
}
