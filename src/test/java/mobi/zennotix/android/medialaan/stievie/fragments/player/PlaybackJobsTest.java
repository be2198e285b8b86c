package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmScheme;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.network.RequestData;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.activities.player.DashDrmPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.HlsPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.BroadcastsListParams;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideosListParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.WatchHistoryApiManager;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.ListWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.UpdateWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.models.WatchHistoryItem;
import mobi.zennotix.android.medialaan.stievie.data.WatchHistoryUseCase;
import mobi.zennotix.android.medialaan.stievie.player.views.Forward;
import mobi.zennotix.android.medialaan.stievie.player.views.Rewind;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.ui.ThrottleTimer;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;
import standin.backend.BackendServer;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback jobs from PlaybackLauncher, as the app calls it, against the backend stand-in: the
 * watch URL, the player screen the launcher starts, and what the player fragment hands to the
 * SDK's PlayerController (created by the SDK's PlayerView) on the ExoPlayer stand-in. The SDK's
 * init ends in its licence error here (no native libraries), so no player plugin is registered
 * and opening the source fails; that error reaches the app's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class PlaybackJobsTest {

    private static final String EPISODE = "e-s-news-1-1";
    private static final String VIDEO = "v-s-news-1-1";

    private android.app.Application app;
    private BackendServer backend;
    /** The screen the app starts playback from. */
    private Activity caller;

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        backend = TestStievieApplication.backend();
        System.setProperty("drm.license.url", backend.baseUrl() + "/drmtoday");
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        throttlePassed();
    }

    @After
    public void tearDown() {
        System.clearProperty("drm.license.url");
    }

    /**
     * The launcher lets one start through per 3 s (a static throttle, fresh in a new process);
     * here it is as it is once that time has passed.
     */
    private static void throttlePassed() throws ReflectiveOperationException {
        Field throttle = PlaybackLauncher.class.getDeclaredField("throttle");
        throttle.setAccessible(true);
        Field last = ThrottleTimer.class.getDeclaredField("lastTimestamp");
        last.setAccessible(true);
        last.setLong(throttle.get(null), 0L);
    }

    private VideoItem video() {
        return video(EPISODE);
    }

    private VideoItem video(String episode) {
        VideosListParams params = new VideosListParams.Builder().setEpisodeIds(episode).build();
        return VodApiManager.getInstance().videosList(app, params).toBlocking().first().getVideos().get(0);
    }

    private Intent launched() {
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no player screen started", started[0]);
        return started[0];
    }

    private static RecordingPlayerFragment<?> playerOf(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (RecordingPlayerFragment<?>) fragment;
    }

    @Test
    public void vodEpisodePlaysWithItsSourceAndWidevineConfigAndTheSdkErrorReachesTheApp() throws Throwable {
        VideoItem item = video();

        PlaybackLauncher.playVideo(caller, item, null, "detail_vod", null);
        Intent intent = launched();

        // The watch URL came from the VOD API: the stand-in answers an HLS stream for the video.
        assertEquals(backend.baseUrl() + "/media/vod/" + VIDEO + ".m3u8", item.getUrl());
        assertEquals(HlsPlayerActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(HlsPlayerActivity.class, intent).setup().get();
        runUntil(() -> playerOf(activity).playerView.getPlayerController().getPlayerConfig() != null);

        PlayerController controller = playerOf(activity).playerView.getPlayerController();
        PlayerConfig config = controller.getPlayerConfig();
        assertEquals(item.getUrl(), config.url);
        DrmTodayConfiguration drm = (DrmTodayConfiguration) config.drmConfiguration;
        assertEquals(DrmScheme.Widevine, drm.scheme);
        assertEquals("token-1", drm.token);
        assertEquals(backend.baseUrl() + "/drmtoday", drm.licenseUrl);
        // The app's only track choice in playback: the initial track selection, handed to the SDK
        // in the ABR configuration.
        assertEquals(-2000, config.abrConfiguration.initialTrackSelection);
        TextView title = activity.findViewById(R.id.textview_title);
        assertEquals(item.getTitle(), title.getText().toString());

        // The SDK's init ends in the error its licence check raises here (no native libraries) ...
        try {
            PlayerSDK.awaitInitialization();
            fail("the SDK's licence check passed");
        } catch (UnsatisfiedLinkError expected) {
            // the check in force
        }
        // ... so no player plugin opens the source, and the player's error is the app's message.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.player_error_body), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProtectedEpisodeAsksTheLicenceServerForItsAssetAndItsRefusalShowsThePlayerError() throws Exception {
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        VideoItem item = video("e-s-drama-1-1");

        PlaybackLauncher.playVideo(caller, item, null, "detail_vod", null);
        Intent intent = launched();

        // The watch answer names the episode's Widevine DASH stream and its asset.
        assertEquals(backend.baseUrl() + "/media/vod/v-s-drama-1-1.mpd", item.getUrl());
        assertEquals("v-s-drama-1-1", item.getDrmAssetId());
        assertEquals(DashDrmPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The licence requests are watched from the player's start on, before its content opens.
        ActivityController<DashDrmPlayerActivity> screen = Robolectric.buildActivity(DashDrmPlayerActivity.class, intent).create().start();
        PlayerController controller = playerOf(screen.get()).playerView.getPlayerController();
        List<RequestData> licenceRequests = new CopyOnWriteArrayList<>();
        controller.requestInterceptors.add(request -> {
            if (request.id == 4) {
                licenceRequests.add(request);
            }
            return request;
        });
        screen.postCreate(null).resume().visible();
        // The SDK's DRM session work runs on the player's clock.
        long deadline = System.currentTimeMillis() + 20000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        // The SDK's own DRM code sent the stream's licence request for the asset to the licence server ...
        assertEquals(1, licenceRequests.size());
        RequestData licence = licenceRequests.get(0);
        assertTrue(licence.uri.toString(), licence.uri.toString().startsWith(backend.baseUrl() + "/drmtoday/"));
        String customData = new String(Base64.decode(licence.headers.get("dt-custom-data"), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(customData, customData.contains("\"assetId\":\"v-s-drama-1-1\""));
        // ... whose refusal ends the playback in the app's player error.
        assertEquals(PlayerController.State.Error, controller.state);
        assertEquals(app.getString(R.string.player_error_body), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anHlsStreamPlaysOnTheSdksHlsPlayer() {
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        VideoItem item = video();

        PlaybackLauncher.playVideo(caller, item, null, "detail_vod", null);
        FragmentActivity activity = Robolectric.buildActivity(HlsPlayerActivity.class, launched()).setup().get();
        PlayerController controller = playerOf(activity).playerView.getPlayerController();
        runUntil(() -> controller.state == PlayerController.State.Playing || controller.state == PlayerController.State.Error);

        // The stream's playlists were read and it plays (after the empty ad break), its length the episode's.
        assertEquals(PlayerController.State.Playing, controller.state);
        assertEquals(item.getDuration() * 1000, controller.getDurationUs());
        // A drag of the seek bar to its middle seeks to the middle of the episode.
        Scrubber seekBar = activity.findViewById(R.id.seekbar);
        seekBar.onStartTrackingTouch(seekBar);
        seekBar.setProgress(seekBar.getMax() / 2);
        seekBar.onStopTrackingTouch(seekBar);
        assertEquals(item.getDuration() / 2, controller.getPosition(), 1000);
        activity.findViewById(R.id.button_play_pause).performClick();
        runUntil(() -> controller.state == PlayerController.State.Pausing);
        assertEquals(PlayerController.State.Pausing, controller.state);

        // Paused with the controls shown, a swipe up on the player brings its recommendations up over
        // its lower part from out of view, and a tap on the player sends them back.
        runUntil(() -> playerOf(activity).recommendationsAdapter.hasBroadcasts());
        View bar = activity.findViewById(R.id.recommendations_bar);
        View picture = activity.findViewById(R.id.player_layout);
        float outOfView = bar.getTranslationY();
        assertTrue(bar.getTop() + outOfView >= picture.getBottom());
        touch(activity, picture, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, bar.getTranslationY(), 0f);
        touch(activity, picture, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(outOfView, bar.getTranslationY(), 0f);

        // Rewind and Forward show their animations; a tap on Forward moves 30 s ahead, one on Rewind 10 s back.
        Rewind rewind = activity.findViewById(R.id.button_rewind);
        Forward forward = activity.findViewById(R.id.button_forward);
        runUntil(() -> rewind.getComposition() != null && forward.getComposition() != null);
        assertNotNull(rewind.getComposition());
        assertNotNull(forward.getComposition());
        long paused = controller.getPosition();
        forward.performClick();
        assertEquals(paused + 30000, controller.getPosition(), 1000);
        rewind.performClick();
        assertEquals(paused + 20000, controller.getPosition(), 1000);
    }

    @Test
    public void watchHistoryResumesAtTheSavedPositionAndPostsProgress() {
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        // A position saved earlier, as the player saves it (stored in the app's watch history too).
        UpdateWatchHistoryParams saved = new UpdateWatchHistoryParams.Builder().setUid("user-1").setSubProfileId("sp1")
                .setAssetId(VIDEO).setMarker(120).setDeviceId("d1").build();
        WatchHistoryUseCase.updateWatchHistory(app, saved).toBlocking().single();
        ListWatchHistoryParams list = new ListWatchHistoryParams.Builder().setUid("user-1").setSubProfileId("sp1").build();
        // The episode as aired: the launcher finds its video and the watch history stored for it.
        EpgBroadcast aired = EpgApiManager.getInstance().broadcastList(new BroadcastsListParams.Builder()
                .setChannels("news").setEpisodeId(EPISODE)).toBlocking().first().get(0);

        PlaybackLauncher.playBroadcast(caller, aired, null, "watch_history", null);
        FragmentActivity activity = Robolectric.buildActivity(HlsPlayerActivity.class, launched()).setup().get();
        RecordingPlayerFragment<?> player = playerOf(activity);
        runUntil(() -> player.playerView.getPlayerController().getPlayerConfig() != null);

        // Resumed at the saved 120 s (the player gets the position in µs).
        assertEquals(120000L * 1000, player.playerView.getPlayerController().getPlayerConfig().positionToPlay);

        // Progress while playing goes to the watch-history API (once playing, as the player saves its own position then).
        PlayerController controller = player.playerView.getPlayerController();
        runUntil(() -> controller.state == PlayerController.State.Playing);
        assertEquals(120, controller.getPosition() / 1000);
        player.onPositionChanged(150L * 1000000);
        runUntil(() -> marker(list) == 150);
        assertEquals(150, marker(list));
    }

    /**
     * A finger on the screen in the lower part of the view (clear of the player's middle buttons):
     * a tap, or with a distance a quick swipe up by that many pixels.
     */
    private static void touch(Activity activity, View view, int up) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() * 3 / 4f;
        long time = SystemClock.uptimeMillis();
        View screen = activity.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, y - up / 2f, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y - up, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int marker(ListWatchHistoryParams list) {
        WatchHistoryItem item = WatchHistoryApiManager.getInstance().list(list, false).toBlocking().single()
                .getResponse().getWatchHistoryItems().get(0);
        return item.getWatchHistory().getMarker();
    }

    @Test
    public void recordingPlaysInTheDashPlayerWithItsRecording() {
        Recording recording = new Recording();
        recording.programId = EPISODE;
        recording.vodItem = video();

        PlaybackLauncher.playRecording(caller, recording, null, "pvr");
        Intent intent = launched();

        assertEquals(DashDrmPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(EPISODE, ((Recording) intent.getParcelableExtra("recording")).programId);
        FragmentActivity activity = Robolectric.buildActivity(DashDrmPlayerActivity.class, intent).setup().get();
        assertNotNull(playerOf(activity).playerView.getPlayerController());
    }

    @Test
    public void theEndOfAnEpisodeOffersTheNextItemsAndPlaysTheChosenOne() throws ReflectiveOperationException {
        TestStievieApplication.beginBehindTheSdkLicenceCheck(app);
        // The season's last episode, so no next episode can be featured: whether one would be in
        // time for the tiles' bind depends on which answer comes first.
        PlaybackLauncher.playVideo(caller, video("e-s-news-1-4"), null, "detail_vod", null);
        FragmentActivity activity = Robolectric.buildActivity(HlsPlayerActivity.class, launched()).setup().get();
        RecommendationsFragment<?> player = playerOf(activity);
        PlayerController controller = player.playerView.getPlayerController();
        runUntil(() -> controller.state == PlayerController.State.Playing && player.recommendationsAdapter.hasBroadcasts());

        // At the content's end (no post-roll) the bar comes up over the player, its first tile
        // offering to watch.
        controller.getPlayer().seekTo(controller.getDurationUs() / 1000);
        runUntil(() -> controller.state == PlayerController.State.Finished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView bar = activity.findViewById(R.id.recommendations_bar);
        assertEquals(0f, bar.getTranslationY(), 0f);
        View first = bar.getLayoutManager().findViewByPosition(0);
        TextView watch = first.findViewById(R.id.textview_title_watch);
        assertEquals(View.VISIBLE, watch.getVisibility());
        assertEquals(app.getString(R.string.recommendation_watch_title), watch.getText().toString());

        // A tap on that tile starts the recommended programme's player.
        EpgBroadcast next = player.recommendationsAdapter.broadcasts.get(0);
        throttlePassed();
        touch(activity, first.findViewById(R.id.imageview_program), 0);
        VideoItem chosen = launched().getParcelableExtra("video_object");
        assertEquals(next.getProgramOID(), chosen.getEpisodeId());
    }
}
