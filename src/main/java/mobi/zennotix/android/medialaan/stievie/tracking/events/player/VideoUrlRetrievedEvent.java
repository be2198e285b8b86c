/*
 * Payload-free player event typed VIDEO_URL_RETRIEVED, with time zero.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

public final class VideoUrlRetrievedEvent extends PlayerEvent {

    public VideoUrlRetrievedEvent() {
        super();
    }

    @Override
    public final int getEventType()
    {
        return EventType.VIDEO_URL_RETRIEVED;
    }
}
