/*
 * Posts player, fullscreen and volume events on the shared bus. For each event it checks the main
 * state machine's state, and it checks what every tracker reports. setUp wires the machines and
 * the dispatcher to the bus once per process. It then replaces MainTracker's listeners with the
 * analytics, Gemius and Moat trackers plus a Recorder that writes each callback into reports. The
 * trackers' output is read from the Robolectric log by tag and compared as ordered lists, so the
 * order of posts in a test is also the order of every expected list.
 */
package mobi.zennotix.android.medialaan.stievie.tracking2;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.analytics.VideoTrackingListener;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.ads.AdTiming;
import mobi.zennotix.android.medialaan.stievie.tracking.events.fullscreen.FullscreenEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.AdCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.AdStartedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayPauseEvent;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.moat.tracking.MoatVideoTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.InitializeEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotStartedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.StopEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.VideoCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.VideoUrlRetrievedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.position.IndexedPositionEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.gemius.GemiusPlayerTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.state.AdSlotState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.AdState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.AfterSlotState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.PlayState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.PlayingState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.PreparingState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.ResumeState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.SlotState;
import mobi.zennotix.android.medialaan.stievie.tracking.state.VideoUrlState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tracking chain as the application sets it up: the three state machines on EventDispatcher2,
 * the dispatcher on the bus, and the trackers on MainTracker.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingStateMachinesTest {

    // The dispatcher and the tracker are process-wide, so the machines join them only once.
    private static MainStateMachine main;

    /**
     * Filled by Recorder in callback order; each test instance starts with an empty list.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        if (main == null) {
            // Kept in a field so that post() can read the main machine's current state after each
            // event.
            main = new MainStateMachine();
            EventDispatcher2.getInstance().register(main);
            EventDispatcher2.getInstance().register(new ContentStateMachine());
            EventDispatcher2.getInstance().register(new FullscreenStateMachine());
            // The bus feeds the dispatcher, which hands each event to all three machines.
            BusProvider.getBus().register(EventDispatcher2.getInstance());
        }
        Context context = RuntimeEnvironment.getApplication();
        MainTracker tracker = MainTracker.getInstance();
        // MainTracker is a singleton, so the previous test's listeners are dropped first. These
        // include a Recorder still writing into that test's list; without the clear, every report
        // would arrive twice.
        tracker.listeners.clear();
        tracker.addListener(new VideoTrackingListener(context));
        tracker.addListener(new GemiusPlayerTracker(context));
        tracker.addListener(new MoatVideoTracker(context));
        tracker.addListener(new Recorder());
        // Cleared after setup, so messages() only sees lines logged by this test's events.
        ShadowLog.clear();
    }

    @Test
    public void playerEventsDriveTheStateMachinesAndEveryListenerGetsTheReports() {
        MainTracker tracker = MainTracker.getInstance();

        // Initializing waits for the stream URL, and the retrieved URL moves the machine on to the
        // slot check.
        post(new InitializeEvent(new Video(), MainTracker.StreamType.LONG), VideoUrlState.class);
        post(new VideoUrlRetrievedEvent(), SlotState.class);

        // A pre-roll break 30 s long at position 0.
        post(new SlotStartedEvent(TrackingListener.AdPosition.PREROLL, new AdTiming() {
            @Override
            public double getDuration() {
                return 30;
            }

            @Override
            public long getPosition() {
                return 0;
            }
        }), AdSlotState.class);
        // An ad of 15.0 s; MainTracker's adPlaying stays true until the matching completion.
        post(new AdStartedEvent(15.0), AdState.class);
        assertTrue(tracker.adPlaying);
        post(new AdCompletedEvent(), AdSlotState.class);
        assertFalse(tracker.adPlaying);
        // With the pre-roll slot done, the machine waits for content playback.
        post(new SlotCompletedEvent(), AfterSlotState.class);

        post(new PlayEvent(0), PlayingState.class);
        // The first PlayPause at 5000 ms pauses playback and leaves the machine waiting in
        // ResumeState. The second resumes it and returns it to PlayingState; both are reported at
        // 5 s.
        post(new PlayPauseEvent(5000), ResumeState.class);
        post(new PlayPauseEvent(5000), PlayingState.class);

        // Fullscreen leaves the main machine in PlayingState; it is the fullscreen machine that
        // sets MainTracker's fullscreen flag.
        post(new FullscreenEvent(true), PlayingState.class);
        assertTrue(tracker.fullscreen);

        // Completion at 60000 ms moves the machine to PreparingState and is reported as 60 s.
        post(new VideoCompletedEvent(60000), PreparingState.class);
        // Stop ends the session; the machine starts over for the next one.
        post(new StopEvent(60000), PlayState.class);

        // "play" is reported before the pre-roll slot, and "playing" after the ad, with times in
        // whole seconds. The URL and the slot's end add no line.
        assertEquals(Arrays.asList("play", "slotStarted PREROLL", "adStarted 15.0", "adCompleted", "playing", "pause 5",
                "resume 5", "enterFullscreen", "videoCompleted 60", "stop 60"), reports);

        List<String> firebase = messages("FirebaseAnalytics");
        // Firebase gets an action for every report except "playing"; the list is cut from the
        // action= field of each logged line.
        assertEquals(Arrays.asList("play", "ad_slot_preroll", "ad_start", "ad_complete", "pause", "resume",
                "fullscreen_enter", "complete", "stop"), actions(firebase));
        // The first event carries the label from Video.getGaLabel and the stream type given to
        // InitializeEvent.
        assertTrue(firebase.get(0), firebase.get(0).contains("label=Some programme"));
        assertTrue(firebase.get(0), firebase.get(0).contains("stream_type=LONG"));

        // Moat gets the ad start of the pre-roll.
        assertTrue(messages("MoatVideoTracker").stream().anyMatch(line -> line.contains("AD_EVT_START")));

        // One programme line with Video's tracking id, label, stream type and origin comes first.
        // Then: the break and play at 0, a pause and a PLAY for the resume at 5, and completion
        // and stop at 60. The ad start and fullscreen add no line here.
        assertEquals(Arrays.asList("android-player program track-42 name=Some programme {stream=LONG, origin=detail}",
                "android-player BREAK track-42 at 0", "android-player PLAY track-42 at 0",
                "android-player PAUSE track-42 at 5", "android-player PLAY track-42 at 5",
                "android-player COMPLETE track-42 at 60", "android-player STOP track-42 at 60"),
                messages("GemiusPlayer"));
    }

    @Test
    public void mutingAndUnmutingChangeTheTrackedMuteState() {
        // The volume is the index; the first one only sets where the check starts.
        BusProvider.getBus().post(new IndexedPositionEvent(1000, 7));
        // Going from 7 to 0 mutes; the second 0 repeats the muted state and adds no report.
        BusProvider.getBus().post(new IndexedPositionEvent(2000, 0));
        BusProvider.getBus().post(new IndexedPositionEvent(3000, 0));
        // Going from 0 to 5 unmutes; the next step from 5 to 6 stays unmuted and adds nothing.
        BusProvider.getBus().post(new IndexedPositionEvent(4000, 5));
        BusProvider.getBus().post(new IndexedPositionEvent(5000, 6));

        assertEquals(Arrays.asList("muted", "unmuted"), reports);
        assertEquals(Arrays.asList("mute", "unmute"), actions(messages("FirebaseAnalytics")));
    }

    private void post(TimedEvent event, Class<?> expectedState) {
        BusProvider.getBus().post(event);
        // The state is read as soon as post returns, so this relies on the bus delivering on the
        // calling thread. The event's class name labels any failure.
        assertEquals(event.getClass().getName(), expectedState, main.state.getClass());
    }

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        // Lines for the tag, in the order they were written since the last clear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> actions(List<String> firebase) {
        List<String> actions = new ArrayList<>();
        for (String line : firebase) {
            // Takes the value after action= up to the next comma or, for the last entry, the
            // closing brace; in "{x=1, action=stop}" the result is stop.
            int start = line.indexOf("action=") + "action=".length();
            int end = line.indexOf(',', start);
            actions.add(line.substring(start, end < 0 ? line.indexOf('}', start) : end));
        }
        return actions;
    }

    /**
     * Writes each TrackingListener callback as a short line in reports, with times as whole
     * seconds from getSeconds. It is an inner class so that it always writes into the current
     * test's list.
     */
    private final class Recorder implements TrackingListener {

        @Override
        public void onPlay(TimedEvent event) {
            reports.add("play");
        }

        @Override
        public void onSlotStarted(AdPosition position, long adId) {
            reports.add("slotStarted " + position);
        }

        @Override
        public void onAdStarted(double duration) {
            reports.add("adStarted " + duration);
        }

        @Override
        public void onAdCompleted() {
            reports.add("adCompleted");
        }

        @Override
        public void onPlaying() {
            reports.add("playing");
        }

        @Override
        public void onPause(TimedEvent event) {
            reports.add("pause " + event.getSeconds());
        }

        @Override
        public void onResume(TimedEvent event) {
            reports.add("resume " + event.getSeconds());
        }

        @Override
        public void onEnterFullscreen() {
            reports.add("enterFullscreen");
        }

        @Override
        public void onVideoCompleted(TimedEvent event) {
            reports.add("videoCompleted " + event.getSeconds());
        }

        @Override
        public void onStop(TimedEvent event) {
            reports.add("stop " + event.getSeconds());
        }

        @Override
        public void onMuted() {
            reports.add("muted");
        }

        @Override
        public void onUnmuted() {
            reports.add("unmuted");
        }
    }

    /**
     * A broadcast with fixed ids and label; its track-42, Some programme and detail values are the
     * ones checked in the Gemius and Firebase lines.
     */
    private static final class Video extends EpgBroadcast {

        @Override
        public String getTrackingId() {
            return "track-42";
        }

        @Override
        public String getGigyaTrackingId() {
            return "gigya-42";
        }

        @Override
        public String getGaLabel() {
            return "Some programme";
        }

        @Override
        public String getReconcileId() {
            return "reconcile-42";
        }

        @Override
        public String getPlatform() {
            return "android";
        }

        @Override
        public String getOrigin() {
            return "detail";
        }
    }
}
