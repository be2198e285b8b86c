/*
 * Turns tracker callbacks into Gemius stream events for one program at a time. onPlay has to come
 * first: it reads the current video from the MainTracker singleton, takes its tracking id as the
 * program id and registers the program with its name and custom parameters. Each later callback
 * sends one player event under that program id. Callbacks that carry a TimedEvent first move
 * offsetSeconds to the event's seconds, while the others report at the last offset stored.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.gemius;

import android.content.Context;

import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.stream.Player;
import com.gemius.sdk.stream.ProgramData;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;

/**
 * Reports the playback of each video to Gemius stream measurement, under the video's tracking id.
 */
public final class GemiusPlayerTracker implements TrackingListener {

    private static final String PLAYER_ID = "android-player";

    private final Player player;
    /**
     * Set by each onPlay; every report goes out under the current value.
     */
    private String programId;
    /**
     * The content position of the last timed report; reports without a time are made there.
     */
    private int offsetSeconds;

    public GemiusPlayerTracker(Context context) {
        AudienceConfig config = AudienceConfig.getSingleton();
        // The hit collector host and script identifier come from the AudienceConfig singleton.
        player = new Player(PLAYER_ID, config.getHitCollectorHost(), config.getScriptIdentifier());
    }

    @Override
    public void onPlay(TimedEvent event) {
        MainTracker tracker = MainTracker.getInstance();
        // currentVideo has to be set already and has to be a TrackableVideoObject for this cast to
        // work.
        TrackableVideoObject video = (TrackableVideoObject) tracker.currentVideo;
        programId = video.getTrackingId();
        // The starting offset for reports that carry no time, such as an onPlaying that follows.
        offsetSeconds = event.getSeconds();

        ProgramData data = new ProgramData();
        data.setName(video.getGaLabel());
        // String.valueOf gives the enum name, for example LONG, or the text null when no stream
        // type is set.
        data.addCustomParameter("stream", String.valueOf(tracker.streamType));
        data.addCustomParameter("origin", video.getOrigin());
        player.newProgram(programId, data);
    }

    @Override
    public void onPlaying() {
        // There is no event here, so PLAY is sent at the offset of the last timed report.
        report(Player.EventType.PLAY);
    }

    @Override
    public void onPause(TimedEvent event) {
        report(event, Player.EventType.PAUSE);
    }

    @Override
    public void onResume(TimedEvent event) {
        report(event, Player.EventType.PLAY);
    }

    @Override
    public void onResumeAfterSlot(TimedEvent event) {
        report(event, Player.EventType.PLAY);
    }

    @Override
    public void onSeekStart(TimedEvent event) {
        report(event, Player.EventType.SEEK);
    }

    @Override
    public void onSlotStarted(AdPosition position, long startPosition) {
        // The slot's position and start time are not sent; the break is reported at the last
        // offset.
        report(Player.EventType.BREAK);
    }

    @Override
    public void onVideoCompleted(TimedEvent event) {
        report(event, Player.EventType.COMPLETE);
    }

    @Override
    public void onStop(TimedEvent event) {
        report(event, Player.EventType.STOP);
    }

    @Override
    public void onSessionEnd() {
        report(Player.EventType.CLOSE);
    }

    private void report(TimedEvent event, Player.EventType type) {
        // Kept so that later reports without a time use it: a pause at 125 s followed by
        // onSlotStarted sends BREAK at 125.
        offsetSeconds = event.getSeconds();
        report(type);
    }

    private void report(Player.EventType type) {
        player.programEvent(programId, offsetSeconds, type);
    }
}
