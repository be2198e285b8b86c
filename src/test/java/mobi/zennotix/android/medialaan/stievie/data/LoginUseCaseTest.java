package mobi.zennotix.android.medialaan.stievie.data;

import android.app.Application;
import android.database.Cursor;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.ui.plugin.IGigyaWebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.account.SignInSetup;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.AddSubProfileParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.builders.ListSubProfilesParams;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.ListSubProfilesResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.LoginResult;
import mobi.zennotix.android.medialaan.stievie.providers.SubProfilesContentProvider;
import rx.Observable;
import rx.observers.TestSubscriber;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in and sub-profiles: the login page's web-bridge event gives a Gigya account, LoginUseCase
 * (as SsoFragment calls it) exchanges it for a token at the backend stand-in, stores the user and
 * token, and fetches the sub-profiles and chooses one. The API managers are set up as
 * StievieApplication sets them up, with the "backend.url" setting pointing at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginUseCaseTest {

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = SignInSetup.start(app);
    }

    @After
    public void tearDown() throws Exception {
        SignInSetup.stop(backend);
    }

    /**
     * The login page reports a login by navigating to gigya://login; the bridge the login screen
     * attaches hands the signed-in account to the callback, which starts LoginUseCase as
     * SsoFragment's onLogin does.
     */
    private List<TestSubscriber<LoginResult>> submitLoginPage(String loginId, String password) {
        final List<TestSubscriber<LoginResult>> logins = new ArrayList<>();
        WebView webView = new WebView(app);
        IGigyaWebBridge<GigyaAccount> bridge = Gigya.getInstance(GigyaAccount.class).createWebBridge();
        bridge.attachTo(webView, new GigyaPluginCallback<GigyaAccount>() {
            @Override
            public void onLogin(GigyaAccount account) {
                // The shared LoginUseCase.instance is created on the first login and reused after
                // that.
                if (LoginUseCase.instance == null) {
                    LoginUseCase.instance = new LoginUseCase();
                }
                TestSubscriber<LoginResult> subscriber = new TestSubscriber<>();
                LoginUseCase.instance.login(app, account).subscribe(subscriber);
                // A subscriber is recorded only when onLogin fires, so a refused login leaves the
                // list empty.
                logins.add(subscriber);
            }
        }, null);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "gigya://login?loginID=" + loginId + "&password=" + password));
        for (TestSubscriber<LoginResult> login : logins) {
            // Each collected login is awaited before returning, so callers see finished
            // subscribers.
            await(login);
        }
        return logins;
    }

    private static <T> TestSubscriber<T> await(TestSubscriber<T> subscriber) {
        // Either a completion or an error ends the wait, so failing logins are returned for
        // inspection too.
        TestStievieApplication.runUntil(() -> subscriber.getCompletions() > 0 || !subscriber.getOnErrorEvents().isEmpty());
        return subscriber;
    }

    @Test
    public void signInExchangesTheAccountForATokenAndStoresTheUser() {
        List<TestSubscriber<LoginResult>> logins = submitLoginPage("test.user@example.org", "test");

        assertEquals(1, logins.size());
        TestSubscriber<LoginResult> login = logins.get(0);
        login.assertNoErrors();
        login.assertCompleted();
        // Exactly one result is emitted, holding the Gigya uid and the token the backend issued.
        assertEquals(1, login.getOnNextEvents().size());
        LoginResult result = login.getOnNextEvents().get(0);
        assertEquals("user-1", result.getGigyaUser().uid);
        assertEquals("token-user-1", result.getToken());

        UserRepository repository = UserRepository.getInstance();
        assertTrue(repository.isLoggedIn());
        assertEquals("user-1", repository.getUser().uid);
        assertNotNull(repository.getUser().uidSignature);
        assertEquals("token-user-1", repository.getToken());
        // This account has no premium subscription.
        assertFalse(repository.getUser().hasPremiumSubscription());
    }

    @Test
    public void aWrongPasswordSignsNobodyIn() {
        List<TestSubscriber<LoginResult>> logins = submitLoginPage("test.user@example.org", "wrong");

        // A wrong password never reaches onLogin, so no LoginUseCase runs and the stored token
        // stays empty.
        assertTrue(logins.isEmpty());
        assertFalse(UserRepository.getInstance().isLoggedIn());
        assertEquals("", UserRepository.getInstance().getToken());

        // An account handed on after its session is gone is refused, and nothing is stored.
        TestSubscriber<LoginResult> login = await(subscribe(new LoginUseCase().login(app, new GigyaAccount("{\"UID\":\"user-1\"}"))));
        assertEquals(1, login.getOnErrorEvents().size());
        assertFalse(UserRepository.getInstance().isLoggedIn());
    }

    @Test
    public void firstSignInCreatesTheMasterSubProfileAndChoosesIt() {
        // get(0) throws if no login ran, which also fails the test.
        submitLoginPage("test.user@example.org", "test").get(0).assertCompleted();

        String chosen = UserRepository.getInstance().getSubProfileId();
        // The id of the chosen sub-profile is the uid followed by -sp1.
        assertEquals("user-1-sp1", chosen);
        try (Cursor cursor = app.getContentResolver().query(SubProfilesContentProvider.contentUri, null, null, null, null)) {
            // Exactly one sub-profile row is stored locally after this first sign-in.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void signInFetchesTheSubProfilesAndChoosesTheMaster() {
        // The account already has a master and a second profile at the backend.
        UserRepository.getInstance().setToken("token-user-1");
        // The token set just above authorises these calls, which create the two profiles at the
        // backend before any sign-in.
        await(subscribe(UserApiManager.getInstance().addSubprofile(
                new AddSubProfileParams.Builder().setUid("user-1").setFirstName("Ann").build()))).assertCompleted();
        await(subscribe(UserApiManager.getInstance().addSubprofile(
                new AddSubProfileParams.Builder().setUid("user-1").setFirstName("Bob").build()))).assertCompleted();
        // clear() wipes the local user, so the sign-in that follows starts from nothing while the
        // backend keeps both profiles.
        UserRepository.getInstance().clear();

        submitLoginPage("test.user@example.org", "test").get(0).assertCompleted();

        // The master is chosen even though a second profile exists.
        assertEquals("user-1-sp1", UserRepository.getInstance().getSubProfileId());
        try (Cursor cursor = app.getContentResolver().query(SubProfilesContentProvider.contentUri, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
        // No profile was added: the backend still lists two.
        TestSubscriber<ListSubProfilesResult> list = await(subscribe(UserApiManager.getInstance()
                .listSubProfiles(new ListSubProfilesParams.Builder().setUid("user-1").build())));
        // The backend still lists two rather than three, so sign-in picked up the existing master
        // instead of adding another.
        assertEquals(2, list.getOnNextEvents().get(0).getResponse().size());
    }

    private static <T> TestSubscriber<T> subscribe(Observable<T> observable) {
        // Subscribes without waiting; callers pair this with await so the asynchronous work can
        // finish.
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        return subscriber;
    }
}
