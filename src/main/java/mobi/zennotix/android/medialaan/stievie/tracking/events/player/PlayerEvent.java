/*
 * Base for player tracking events: each concrete subclass reports a fixed integer code from
 * EventType, and the time defaults to zero when none is given. MainStateMachine sends PlayerEvents
 * through its state transition, while other TimedEvents fall outside it, so extending this class
 * puts a new event on that path.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;

public abstract class PlayerEvent extends TimedEvent {

    /**
     * Integer codes for event kinds; each value from 1 to 24 appears once, so a new kind needs a
     * new unused number.
     */
    public static final class EventType {
        public static final int INITIALIZE = 1;

        public static final int SLOT_STARTED = 2;
        public static final int SLOT_COMPLETED = 3;
        public static final int END_ROLL_COMPLETED = 4;
        public static final int BUMPER_STARTED = 5;
        public static final int BUMPER_COMPLETED = 6;

        public static final int STOP = 7;
        public static final int PLAY_PAUSE = 8;
        public static final int INIT_ERROR = 9;
        public static final int VIDEO_PREPARED = 10;
        public static final int PLAY = 11;

        public static final int RESUME_AFTER_SLOT = 12;
        public static final int AD_STARTED = 13;
        public static final int VIEWED_PERCENTAGE = 14;
        public static final int VIDEO_COMPLETED = 15;
        public static final int AD_COMPLETED = 16;
        public static final int FINISHED = 17;
        public static final int VIDEO_URL_RETRIEVED = 18;
        public static final int AD_CLICKED = 19;

        public static final int SEEK_STARTED = 20;
        public static final int SEEK_STOPPED = 21;
        public static final int NEXT_IN_LIST = 22;
        public static final int TO_BACKGROUND = 23;
        public static final int TO_FOREGROUND = 24;

        /**
         * Being protected, this stops the holder from being instantiated outside its package and
         * subclasses.
         */
        protected EventType() {
            // empty
        }
    }

    public PlayerEvent(long timeMillis) {
        super(timeMillis);
    }

    /**
     * Events built without a time get 0 ms.
     */
    public PlayerEvent() {
        this(0L);
    }

    /**
     * Each subclass returns its constant from EventType.
     */
    public abstract int getEventType();
}
