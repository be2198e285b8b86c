package mobi.zennotix.android.medialaan.stievie.fragments.account;

import android.app.Application;
import android.os.Bundle;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.account.SignInSetup;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SessionListener;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in on the login screen: the login page's success event (through the web bridge SsoFragment
 * attaches) gives a Gigya user, which the app exchanges for a token at the backend stand-in and
 * stores, and then the host hears that a session started. A failed login stays on the login page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SsoFragmentTest {

    /** A screen that hosts the login as MainActivity does. */
    public static class LoginHost extends FragmentActivity implements SessionListener {
        int sessionsStarted;

        @Override
        public void onSessionStart() {
            sessionsStarted++;
        }

        @Override
        public void onSessionEnd() {
        }
    }

    private BackendServer backend;
    private Application app;
    private LoginHost host;
    private SsoFragment login;
    private String loginUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = SignInSetup.start(app);
        host = Robolectric.buildActivity(LoginHost.class).setup().get();
        // The login URL setting, pointed at the sign-in page of the stand-in.
        loginUrl = backend.baseUrl() + "/login";
        login = new SsoFragment();
        Bundle args = new Bundle();
        args.putString("url_to_load", loginUrl);
        login.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, login).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        SignInSetup.stop(backend);
    }

    private void submit(String loginId, String password) {
        WebViewClient bridge = shadowOf(login.webView).getWebViewClient();
        assertTrue(bridge.shouldOverrideUrlLoading(login.webView, "gigya://login?loginID=" + loginId + "&password=" + password));
    }

    @Test
    public void theLoginPageIsShown() {
        assertEquals(loginUrl, shadowOf(login.webView).getLastLoadedUrl());
        assertFalse(app.getString(R.string.login_url).isEmpty());
    }

    @Test
    public void signingInStoresTheUserAndTokenAndStartsTheSession() {
        submit("test.user@example.org", "test");
        TestStievieApplication.runUntil(() -> host.sessionsStarted > 0);

        assertEquals(1, host.sessionsStarted);
        UserRepository repository = UserRepository.getInstance();
        assertEquals("user-1", repository.getUser().uid);
        assertEquals("token-user-1", repository.getToken());
        assertEquals("user-1-sp1", repository.getSubProfileId());
    }

    @Test
    public void aWrongPasswordStaysOnTheLoginPage() {
        submit("test.user@example.org", "wrong");
        TestStievieApplication.runUntil(() -> true);

        assertEquals(0, host.sessionsStarted);
        assertFalse(UserRepository.getInstance().isLoggedIn());
        assertSame(login, host.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(loginUrl, shadowOf(login.webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedTokenExchangeReloadsTheLoginPage() {
        backend.stop();
        // The user has moved on from the first page of the sign-in.
        login.webView.loadUrl("about:blank");
        submit("test.user@example.org", "test");
        TestStievieApplication.runUntil(() -> loginUrl.equals(shadowOf(login.webView).getLastLoadedUrl()));

        assertEquals(0, host.sessionsStarted);
        assertFalse(UserRepository.getInstance().isLoggedIn());
        assertEquals(loginUrl, shadowOf(login.webView).getLastLoadedUrl());
    }
}
