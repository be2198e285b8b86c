/*
 * Event telling whether the player entered (true) or left (false) fullscreen; its time is always
 * zero.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.fullscreen;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;

public final class FullscreenEvent extends TimedEvent {

    public final boolean fullscreen;

    public FullscreenEvent(boolean fullscreen) {
        super(0);
        this.fullscreen = fullscreen;
    }
}
