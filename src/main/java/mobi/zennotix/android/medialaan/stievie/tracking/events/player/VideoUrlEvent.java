/*
 * Timed event holding a url and a time; as a TimedEvent rather than a PlayerEvent, it has no type
 * code.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;

public final class VideoUrlEvent extends TimedEvent {

    private String url;

    public VideoUrlEvent(String url, long timeMillis) {
        super(timeMillis);
        this.url = url;
    }
}
