package mobi.zennotix.android.medialaan.stievie.pvr;

import android.app.Application;

import com.gigya.android.sdk.Gigya;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.providers.PvrRecordingsContentProvider;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;

import rx.schedulers.Schedulers;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user who loses PVR has their local recordings removed (PvrSubscriptionHandler, told of each
 * account update through the application).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class PvrSubscriptionHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean hasDownloads() {
        AtomicReference<Boolean> has = new AtomicReference<>();
        RecordingDownloadManager.hasDownloads(app, false).subscribeOn(Schedulers.io()).subscribe(has::set);
        runUntil(() -> has.get() != null);
        return has.get();
    }

    @Test
    public void userWhoLosesPvrHasRecordingsRemoved() {
        PvrTestSupport.connectDownloadService();
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        // Made as StievieApplication.onCreate makes it, with the stored user. (The application's
        // own @Subscribe for account updates is declared on StievieApplication, and the bus does
        // not look in the superclass of the test's application class, so it is told here.)
        PvrSubscriptionHandler handler = new PvrSubscriptionHandler(app, RecordingDownloadManager.getInstance(), UserRepository.getInstance().getUser());
        AtomicReference<Recording> recording = new AtomicReference<>();
        RecordingDownloadManager.getInstance()
                .download(app, PvrTestSupport.broadcast("news", System.currentTimeMillis() + 60 * 60 * 1000L))
                .subscribeOn(Schedulers.io()).subscribe(recording::set);
        runUntil(() -> recording.get() != null);

        // An update that keeps PVR keeps the recordings.
        handler.setUser(GigyaUser.fromJson(TestStievieApplication.PREMIUM_PVR));
        runUntil(() -> false);
        assertTrue(hasDownloads());

        // The account as the sign-in service holds it has no PVR.
        handler.setUser(GigyaUser.fromJson(Gigya.getInstance().login("test.user@example.org", "test").toString()));
        runUntil(() -> !hasDownloads());
        // The removal goes on (downloads, offline ads) on its io thread until its query watches the
        // recordings again; ended before, that query would watch (and empty) the next test's.
        runUntil(() -> !shadowOf(app.getContentResolver()).getContentObservers(PvrRecordingsContentProvider.contentUri).isEmpty());
        assertFalse(hasDownloads());
    }
}
