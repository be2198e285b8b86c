package mobi.zennotix.android.medialaan.stievie.pvr.fragments;

import android.app.Application;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import be.stievie.R;

import mobi.zennotix.android.common.views.Switch;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.pvr.PvrTestSupport;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.ui.FragmentShower;

import rx.schedulers.Schedulers;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The recordings screens, hosted directly (PvrRecordingsActivity stays behind its sunset and
 * premium checks): the empty state, the list with its disk usage, deleting, and the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class PvrScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        PvrTestSupport.roomyDisk();
        PvrTestSupport.connectDownloadService();
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        activity = PvrTestSupport.host();
    }

    private boolean hasDownloads() {
        AtomicReference<Boolean> has = new AtomicReference<>();
        RecordingDownloadManager.hasDownloads(app, false).subscribeOn(Schedulers.io()).subscribe(has::set);
        runUntil(() -> has.get() != null);
        return has.get();
    }

    /** Records a broadcast to come through the app's recording manager. */
    private EpgBroadcast record() {
        EpgBroadcast broadcast = PvrTestSupport.broadcast("family", System.currentTimeMillis() + 60 * 60 * 1000L);
        AtomicReference<Recording> recording = new AtomicReference<>();
        RecordingDownloadManager.getInstance().download(app, broadcast).subscribeOn(Schedulers.io()).subscribe(recording::set);
        runUntil(() -> recording.get() != null);
        return broadcast;
    }

    private PvrRecordingsFragment listShowing(String title) {
        PvrRecordingsFragment list = PvrTestSupport.show(activity, new PvrRecordingsFragment());
        runUntil(() -> PvrTestSupport.texts(list.getView()).contains(title));
        return list;
    }

    @Test
    public void emptyStateThenListWithDiskUsage() {
        // Without recordings the recordings screen shows its empty state.
        assertFalse(hasDownloads());
        PvrNoRecordingsFragment empty = PvrTestSupport.show(activity, new PvrNoRecordingsFragment());
        assertEquals(Arrays.asList("You have no recordings yet."), PvrTestSupport.texts(empty.getView()));

        EpgBroadcast broadcast = record();
        assertTrue(hasDownloads());
        PvrRecordingsFragment list = listShowing(broadcast.getProgramName());

        // 4 GB of 8 GB free.
        runUntil(() -> PvrTestSupport.texts(list.getView()).contains("4GB free"));
        assertTrue(PvrTestSupport.texts(list.getView()).contains("4GB free"));
        assertEquals(50, ((ProgressBar) list.getView().findViewById(R.id.progressbar)).getProgress());
    }

    @Test
    public void deleteRecordingFromTheList() {
        EpgBroadcast broadcast = record();
        PvrRecordingsFragment list = listShowing(broadcast.getProgramName());
        RecyclerView rows = list.getView().findViewById(R.id.recyclerview);

        View checkbox = rows.getChildAt(0).findViewById(R.id.checkbox_delete);
        View delete = list.getView().findViewById(R.id.button_delete);
        list.getView().findViewById(R.id.trashiconview).performClick();
        runUntil(() -> checkbox.getVisibility() == View.VISIBLE);
        checkbox.performClick();
        runUntil(() -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();

        runUntil(() -> rows.getChildCount() == 0);
        assertEquals(0, rows.getChildCount());
        assertFalse(hasDownloads());
    }

    @Test
    public void settingsScreenStoresChoicesOnOk() {
        assertTrue(UserRepository.getInstance().shouldDownloadOverWifi());
        assertTrue(UserRepository.getInstance().shouldShowPvrNotifications());

        PvrSettingsFragment settings = new PvrSettingsFragment();
        FragmentShower.showFragment(activity.getSupportFragmentManager(), settings);
        runUntil(() -> settings.getView() != null);
        Switch mobileData = settings.getView().findViewById(R.id.switch_mobile_data);
        Switch notifications = settings.getView().findViewById(R.id.switch_notifications);
        assertEquals("Download recordings over mobile data", mobileData.getText().toString());
        assertEquals("Notify me about my recordings", notifications.getText().toString());
        assertFalse(mobileData.isChecked());
        assertTrue(notifications.isChecked());

        mobileData.performClick();
        notifications.performClick();
        settings.getView().findViewById(R.id.button_ok).performClick();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("PvrSettingsFragment") == null);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PvrSettingsFragment"));
        assertFalse(UserRepository.getInstance().shouldDownloadOverWifi());
        assertFalse(UserRepository.getInstance().shouldShowPvrNotifications());
    }
}
