package mobi.zennotix.android.medialaan.stievie.gigya;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gigya.android.sdk.Gigya;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.providers.ChannelsContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.FavoritesContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.SubProfilesContentProvider;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log out: when the stored user's account can no longer be read from Gigya (the check
 * StievieApplication makes at start with GigyaUtils.LogoutCallback), LogoutHelper clears the
 * stored user, the token and the local tables, the Gigya session ends, and "stievie_logged_out"
 * is broadcast for the screen in the foreground.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutTest {

    private Application app;
    private final List<Intent> loggedOut = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loggedOut.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field field = UserRepository.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        UserRepository.init(app);
        GigyaUtils.appContext = app;
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("stievie_logged_out"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        GigyaUtils.appContext = null;
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private int count(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aLostGigyaSessionLogsTheUserOut() {
        UserRepository repository = UserRepository.getInstance();
        repository.setUser(GigyaUser.fromJson("{\"UID\":\"user-1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"1\"}"));
        repository.setToken("token-user-1");
        repository.setSubProfile(JsonUtils.fromJson("{\"id\":\"user-1-sp1\"}", SubProfile.class));
        ContentResolver resolver = app.getContentResolver();
        resolver.insert(ChannelsContentProvider.contentUri, values("id", "ch1", "name", "One"));
        resolver.insert(SubProfilesContentProvider.contentUri, values("id", "user-1-sp1", "first_name", "Ann", "master", "1"));
        resolver.insert(FavoritesContentProvider.contentUri, values("asset_id", "a1", "sub_profile_id", "user-1-sp1", "type", "programOID"));
        assertEquals(1, count(ChannelsContentProvider.contentUri));

        // No Gigya session: the account check made at start fails and logs the user out.
        Gigya.getInstance().logout();
        Gigya.getInstance().send("accounts.getAccountInfo", null, new GigyaUtils.LogoutCallback());
        // The clearing runs on the io scheduler, the broadcast on the main thread.
        long deadline = System.currentTimeMillis() + 10000;
        while ((loggedOut.isEmpty() || repository.isLoggedIn() || count(SubProfilesContentProvider.contentUri) > 0)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }

        assertFalse(repository.isLoggedIn());
        assertNull(repository.getUser());
        assertEquals("", repository.getToken());
        assertEquals("", repository.getSubProfileId());
        assertEquals(0, count(ChannelsContentProvider.contentUri));
        assertEquals(0, count(SubProfilesContentProvider.contentUri));
        assertEquals(0, count(FavoritesContentProvider.contentUri));
        assertNull(Gigya.getInstance().getSession());
        assertEquals(1, loggedOut.size());
    }

    @Test
    public void aValidGigyaSessionKeepsTheUser() {
        UserRepository repository = UserRepository.getInstance();
        repository.setUser(GigyaUser.fromJson("{\"UID\":\"user-1\",\"UIDSignature\":\"sig\",\"signatureTimestamp\":\"1\"}"));
        repository.setToken("token-user-1");
        Gigya.getInstance().login("test.user@example.org", "test");

        Gigya.getInstance().send("accounts.getAccountInfo", null, new GigyaUtils.LogoutCallback());
        shadowOf(Looper.getMainLooper()).idle();
        Gigya.getInstance().logout();

        assertTrue(repository.isLoggedIn());
        assertEquals("token-user-1", repository.getToken());
        assertTrue(loggedOut.isEmpty());
    }
}
