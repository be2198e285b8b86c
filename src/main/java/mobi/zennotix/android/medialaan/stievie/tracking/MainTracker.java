package mobi.zennotix.android.medialaan.stievie.tracking;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.DoubleValueEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayerEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotStartedEvent;

/**
 * Holds what is known about the current playback and hands each report of the tracking state
 * machines to every registered {@link TrackingListener} (Gemius, Moat, Firebase ...), in the order
 * they were added.
 */
public final class MainTracker {

    private static final String TAG = "MainTracker";

    /**
     * The kind of stream being played, set by each InitializeEvent.
     */
    public enum StreamType {
        LIVE,
        NEARLIVE,
        LONG
    }

    private static MainTracker instance;

    public final List<TrackingListener> listeners = new ArrayList<>();

    /**
     * The video of the current session, set by InitializeEvent; it is also a TrackableVideoObject.
     */
    public Object currentVideo;
    public StreamType streamType;
    public View playerView;
    public long contentDurationSeconds;
    public String origin;

    public boolean adPlaying;
    public boolean fullscreen;
    public boolean paused;

    private MainTracker() {
    }

    public static synchronized MainTracker getInstance() {
        if (instance == null) {
            instance = new MainTracker();
        }
        return instance;
    }

    public void addListener(TrackingListener listener) {
        listeners.add(listener);
    }

    public void setOrigin(String origin) {
        Logger.verbose(TAG, "origin " + origin);
        this.origin = origin;
    }

    public void notifyPlaying() {
        Logger.verbose(TAG, "playing");
        for (TrackingListener listener : listeners) {
            listener.onPlaying();
        }
    }

    public void notifyStop(PlayerEvent event) {
        Logger.verbose(TAG, "stop");
        for (TrackingListener listener : listeners) {
            listener.onStop(event);
        }
    }

    public void notifySeekStarted(PlayerEvent event) {
        Logger.verbose(TAG, "seekStarted");
        for (TrackingListener listener : listeners) {
            listener.onSeekStart(event);
        }
    }

    public void notifySeekStopped(PlayerEvent event) {
        Logger.verbose(TAG, "seekStopped");
        for (TrackingListener listener : listeners) {
            listener.onSeekEnd(event);
        }
    }

    /**
     * Reports the ad and session events that the states pass on before they change state.
     */
    public void handleEvent(PlayerEvent event) {
        switch (event.getEventType()) {
            case PlayerEvent.EventType.SLOT_STARTED: {
                SlotStartedEvent slotEvent = (SlotStartedEvent) event;
                Logger.verbose(TAG, "slotStarted " + slotEvent.slot);
                // The slot is told apart by its start position in the content.
                for (TrackingListener listener : listeners) {
                    listener.onSlotStarted(slotEvent.slot, slotEvent.getTimeMillis());
                }
                break;
            }
            case PlayerEvent.EventType.AD_STARTED: {
                double duration = ((DoubleValueEvent) event).value;
                Logger.verbose(TAG, "adStarted " + duration);
                adPlaying = true;
                for (TrackingListener listener : listeners) {
                    listener.onAdStarted(duration);
                }
                break;
            }
            case PlayerEvent.EventType.BUMPER_STARTED:
                Logger.verbose(TAG, "bumperStarted");
                break;
            case PlayerEvent.EventType.SLOT_COMPLETED:
                Logger.verbose(TAG, "slotCompleted");
                break;
            case PlayerEvent.EventType.FINISHED:
                Logger.verbose(TAG, "finished");
                for (TrackingListener listener : listeners) {
                    listener.onSessionEnd();
                }
                break;
            default:
                Logger.verbose(TAG, "event " + event.getEventType());
                break;
        }
    }

    /**
     * Player events among the timed events go to {@link #handleEvent(PlayerEvent)}.
     */
    public void handleTimedEvent(TimedEvent event) {
        if (event instanceof PlayerEvent) {
            handleEvent((PlayerEvent) event);
        }
    }
}
