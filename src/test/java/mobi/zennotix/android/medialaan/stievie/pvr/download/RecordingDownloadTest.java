package mobi.zennotix.android.medialaan.stievie.pvr.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.branovex.android.download.DownloadTracks;
import com.branovex.android.player.IntRange;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventAdapter;
import com.branovex.android.player.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.branovex.android.PlayerSDK;
import com.branovex.android.player.DrmKeyStorage;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.player.DashDrmPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.OfflineAdStore;
import mobi.zennotix.android.medialaan.stievie.fragments.player.RecordingPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.PvrTestSupport;
import mobi.zennotix.android.medialaan.stievie.pvr.download.firebase.DownloadJobService;
import mobi.zennotix.android.medialaan.stievie.pvr.download.receivers.DownloadActionsReceiver;
import mobi.zennotix.android.medialaan.stievie.pvr.fragments.PvrRecordingsFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;

import rx.schedulers.Schedulers;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Behind that check and the recording's DRM licence (which the licence stand-in refuses), the
 * download fetches the recording's offline ads and its DASH segments, its notification pauses and
 * resumes it, and the completed recording plays offline from the recordings list with its offline
 * ads. Cancelling from the notification's action removes the recording and its scheduled download.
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
        recordAiredBroadcast(false);
    }

    /**
     * With behindTheDrmLicence, the recording's offline DRM licence is stored as a granted licence
     * request leaves it (the licence stand-in refuses every request): the test begins behind it.
     */
    private void recordAiredBroadcast(boolean behindTheDrmLicence) {
        EpgBroadcast broadcast = PvrTestSupport.broadcast("news", System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
        AtomicReference<Recording> recording = new AtomicReference<>();
        RecordingDownloadManager.getInstance().download(app, broadcast).subscribeOn(Schedulers.io()).subscribe(recording::set);
        runUntil(() -> recording.get() != null);
        downloadId = recording.get().programId;
        if (behindTheDrmLicence) {
            PlayerSDK.drmProvider.saveLicense(downloadId, new DrmKeyStorage(new byte[]{1}, 0, Long.MAX_VALUE, 0, 0));
        }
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

    /** Begins behind the SDK's and the recording's DRM licence checks and runs the recording's download to its end. */
    private void completedDownload() {
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        recordAiredBroadcast(true);
        runUntil(() -> status() == 3);
        assertEquals(3, status());
    }

    private static List<String> files(File folder) {
        List<String> into = new ArrayList<>();
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                into.addAll(files(child));
            } else if (child.length() > 0) {
                into.add(folder.getName() + "/" + child.getName());
            }
        }
        return into;
    }

    @Test
    public void downloadFetchesItsOfflineAdsAndMediaSegmentsAndCompletes() {
        completedDownload();

        // The recording's offline ad (its post-roll creative) ...
        File downloads = new File(app.getFilesDir(), "downloads");
        String ad = "ads/recording-" + recording().vodItem.getId() + "-post.mp4";
        assertTrue(files(new File(downloads, "ads")).toString(), files(new File(downloads, "ads")).contains(ad));
        // ... and its stream: the manifest, and the initialisation and media segments of its video and audio.
        List<String> stream = files(new File(downloads, downloadId));
        long segments = TestStievieApplication.backend().data().get("slotMinutes").getAsLong() - 5;
        for (String track : new String[]{"video", "audio"}) {
            assertTrue(stream.toString(), stream.contains(track + "/init.mp4"));
            for (long n = 1; n <= segments; n++) {
                assertTrue(track + " segment " + n, stream.contains(track + "/" + n + ".m4s"));
            }
        }
        assertTrue(stream.toString(), stream.contains(downloadId + "/" + recording().vodItem.getId() + ".mpd"));
        // The track file beside the manifest names the audio track kept: track 0 of the second adaptation set.
        File manifest = new File(new File(downloads, downloadId), recording().vodItem.getId() + ".mpd");
        IntRange audio = DownloadTracks.load("file://" + manifest.getAbsolutePath()).getAudioTracks().get(0);
        assertEquals(0, audio.startOffset);
        assertEquals(1, audio.endOffset);
    }

    @Test
    public void deletingADownloadedRecordingRemovesItsOfflineAds() {
        completedDownload();
        assertFalse(OfflineAdStore.queryByDownloadId(app, downloadId).toBlocking().first().isEmpty());

        AtomicBoolean deleted = new AtomicBoolean();
        RecordingDownloadManager.getInstance().deleteRecordings(app, downloadId).subscribeOn(Schedulers.io())
                .subscribe(() -> deleted.set(true), e -> { });
        runUntil(deleted::get);
        assertTrue(deleted.get());
        assertNull(recording());
        assertTrue(OfflineAdStore.queryByDownloadId(app, downloadId).toBlocking().first().isEmpty());
    }

    /** The download's notification, and its actions' labels. */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(downloadId.hashCode());
    }

    private List<String> actions() {
        List<String> labels = new ArrayList<>();
        Notification notification = notification();
        for (Notification.Action action : notification == null || notification.actions == null ? new Notification.Action[0] : notification.actions) {
            labels.add(action.title.toString());
        }
        return labels;
    }

    private void tap(String label) throws PendingIntent.CanceledException {
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(label)) {
                action.actionIntent.send();
            }
        }
    }

    @Test
    public void pauseThenResumeFromTheNotificationContinueToCompletion() throws Exception {
        String pause = app.getString(R.string.pvr_download_action_pause);
        String resume = app.getString(R.string.pvr_download_action_resume);
        String cancel = app.getString(R.string.pvr_download_action_cancel);
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        recordAiredBroadcast(true);

        // While it runs, its notification offers pause and cancel.
        runUntil(() -> actions().contains(pause));
        assertEquals(Arrays.asList(pause, cancel), actions());
        tap(pause);
        runUntil(() -> actions().contains(resume));
        assertEquals(4, status());
        assertEquals(Arrays.asList(resume, cancel), actions());

        tap(resume);
        runUntil(() -> status() == 3 && actions().isEmpty());
        assertEquals(3, status());
        assertTrue(actions().isEmpty());
    }

    @Test
    public void completedRecordingPlaysOfflineFromTheRecordingsListWithItsOfflineAds() {
        completedDownload();
        String local = recording().download.getUrl();
        // No network.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        FragmentActivity host = PvrTestSupport.host();
        PvrRecordingsFragment list = PvrTestSupport.show(host, new PvrRecordingsFragment());
        // The programme's row opens to show its recording, whose play button shows once its download is complete.
        runUntil(() -> list.getView().findViewById(R.id.layout_pvr_program) != null);
        list.getView().findViewById(R.id.layout_pvr_program).performClick();
        runUntil(() -> list.getView().findViewById(R.id.playbutton) != null && list.getView().findViewById(R.id.playbutton).isShown());
        list.getView().findViewById(R.id.playbutton).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DashDrmPlayerActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<DashDrmPlayerActivity> screen = Robolectric.buildActivity(DashDrmPlayerActivity.class, started).create().start();
        FragmentActivity player = screen.get();
        assertTrue(player.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof RecordingPlayerFragment);
        PlayerController controller = ((PlayerView) player.findViewById(R.id.player_view)).getPlayerController();
        PlayerView ads = player.findViewById(R.id.playerview_offline_ads);
        List<String> played = new ArrayList<>();
        for (PlayerController each : new PlayerController[]{controller, ads.getPlayerController()}) {
            each.addPlayerListener(new PlayerEventAdapter() {
                @Override
                public void onStateChanged(PlayerController.State state) {
                    if (state == PlayerController.State.Playing) {
                        played.add(each.getPlayerConfig().url);
                    }
                }
            });
        }
        screen.postCreate(null).resume().visible();

        // The stored download plays from its files ...
        runUntil(() -> !played.isEmpty());
        assertEquals(Arrays.asList(local), played);
        assertTrue(local, local.startsWith("file://"));
        // It keeps playing for a few seconds (a failed DRM session would end it) ...
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(PlayerController.State.Playing, controller.state);
        // ... and at its end its offline post-roll, from the stored ad.
        controller.getPlayer().seekTo(controller.getDurationUs() / 1000);
        runUntil(() -> played.size() == 2);
        assertTrue(played.toString(), played.get(1).startsWith("file://") && played.get(1).endsWith("/downloads/ads/recording-"
                + recording().vodItem.getId() + "-post.mp4"));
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
