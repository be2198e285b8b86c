package mobi.zennotix.android.medialaan.stievie.pvr.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.pvr.PvrTestSupport;
import mobi.zennotix.android.medialaan.stievie.pvr.download.firebase.DownloadJobService;
import mobi.zennotix.android.medialaan.stievie.pvr.download.receivers.DownloadActionsReceiver;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;

import rx.schedulers.Schedulers;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading a recording for offline viewing: its scheduled job (DownloadJobService, run when the
 * device is on Wi-Fi) gets the recording's stream from the backend stand-in and hands it through
 * the app's DownloadManager to the player SDK, which takes downloads only once it has initialised
 * (its native libraries and licence check, which stay in force and cannot pass on this machine).
 * Cancelling from the notification's action removes the recording and its scheduled download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class RecordingDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String downloadId;

    @Before
    public void setUp() {
        PvrTestSupport.roomyDisk();
        PvrTestSupport.connectDownloadService();
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        // On Wi-Fi, as downloads wait for it by default.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Records a broadcast that has ended; its download job is due at once and is run as the system runs it. */
    private void recordAiredBroadcast() {
        EpgBroadcast broadcast = PvrTestSupport.broadcast("news", System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
        AtomicReference<Recording> recording = new AtomicReference<>();
        RecordingDownloadManager.getInstance().download(app, broadcast).subscribeOn(Schedulers.io()).subscribe(recording::set);
        runUntil(() -> recording.get() != null);
        downloadId = recording.get().programId;
        AtomicReference<Intent> job = new AtomicReference<>();
        runUntil(() -> {
            for (Intent started = shadowOf(app).getNextStartedService(); started != null && job.get() == null; started = shadowOf(app).getNextStartedService()) {
                if (started.getComponent() != null && DownloadJobService.class.getName().equals(started.getComponent().getClassName())) {
                    job.set(started);
                }
            }
            return job.get() != null;
        });
        assertNotNull(job.get());
        Robolectric.buildService(DownloadJobService.class, job.get()).create().startCommand(0, 1);
    }

    /** The recording as the app finds it, with its download; null when there is none. */
    private Recording recording() {
        AtomicReference<Recording> found = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        RecordingDownloadManager.findRecording(app, downloadId).first().subscribeOn(Schedulers.io())
                .subscribe(found::set, e -> done.set(true), () -> done.set(true));
        runUntil(done::get);
        return found.get();
    }

    private int status() {
        Recording recording = recording();
        return recording == null || recording.download == null ? -1 : recording.download.getStatus();
    }

    @Test
    public void recordingJobFetchesItsStreamAndTheSdkStopsAtItsInitialisation() {
        recordAiredBroadcast();
        // The job gets the recording's stream from the backend and keeps it with the recording.
        runUntil(() -> recording().vodItem != null);
        assertTrue(recording().vodItem.getUrl(), recording().vodItem.getUrl().endsWith("/media/vod/" + recording().vodItem.getId() + ".mpd"));
        // The SDK takes downloads only once it has initialised (native libraries and licence), which it
        // cannot do on this machine: no download is started.
        runUntil(() -> false);
        assertEquals(-1, status());
    }

    @Test
    public void cancelFromNotificationRemovesRecordingAndItsScheduledDownload() {
        // A broadcast to come: its download job waits for the broadcast's end.
        EpgBroadcast broadcast = PvrTestSupport.broadcast("news", System.currentTimeMillis() + 60 * 60 * 1000L);
        AtomicReference<Recording> recording = new AtomicReference<>();
        RecordingDownloadManager.getInstance().download(app, broadcast).subscribeOn(Schedulers.io()).subscribe(recording::set);
        runUntil(() -> recording.get() != null);
        downloadId = recording.get().programId;

        app.sendBroadcast(new Intent(app, DownloadActionsReceiver.class)
                .putExtra("command", "mobi.zennotix.android.medialaan.stievie.COMMAND_CANCEL").putExtra("downloadId", downloadId));
        runUntil(() -> recording() == null);
        assertNull(recording());

        // The job's window opens after the broadcast; cancelled, it is not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            assertNotEquals(DownloadJobService.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
