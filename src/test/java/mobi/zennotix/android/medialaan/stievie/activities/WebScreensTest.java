/*
 * Builds the account and advertisement activities under Robolectric and reads the web view of the
 * fragment each places in its content container, checking which URL it loaded. setUp clears the
 * UserRepository singleton by reflection and initialises it again, so each test starts with a new
 * repository.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.app.Application;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.fragments.web.GigyaWebFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.web.WebFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account page (AccountActivity) opens its URL in the Gigya web screen; a web screen
 * (WebActivity, here as the advertisement page) opens the page it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field field = UserRepository.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        UserRepository.init(app);
    }

    private static WebView shownWebView(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Fails the test unless the content fragment is a WebFragment; its webView field is then
        // read directly.
        assertTrue(fragment instanceof WebFragment);
        return ((WebFragment) fragment).webView;
    }

    @Test
    public void theAccountPageOpensWithItsUrl() {
        // Built from the account screen's own createIntent with no URL passed in; the expected
        // account-edit URL is fixed in the assertion below.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, AccountActivity.createIntent(app)).setup().get();

        assertTrue(account.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GigyaWebFragment);
        // getLastLoadedUrl is Robolectric's record of the last URL loaded into the web view.
        assertEquals("https://streaming.example/auth/account_edit_mobile.html", shadowOf(shownWebView(account)).getLastLoadedUrl());
    }

    @Test
    public void aWebScreenOpensItsPage() {
        String page = "https://www.example.org/advertiser";
        // The page goes in through createIntent and must come out unchanged as the loaded URL.
        AdvertisementActivity web = Robolectric.buildActivity(AdvertisementActivity.class,
                AdvertisementActivity.createIntent(app, page)).setup().get();

        assertEquals(page, shadowOf(shownWebView(web)).getLastLoadedUrl());
    }
}
