/*
 * Player event typed VIDEO_COMPLETED that always takes its time in milliseconds.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class VideoCompletedEvent extends PlayerEvent {

    public VideoCompletedEvent(long timeMillis) {
        super(timeMillis);
    }

    @Override
    public final int getEventType() {
        return EventType.VIDEO_COMPLETED;
    }
}
