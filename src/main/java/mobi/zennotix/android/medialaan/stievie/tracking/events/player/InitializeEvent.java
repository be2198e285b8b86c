/*
 * Player event typed INITIALIZE whose constructor also stores the video and stream type on the
 * MainTracker singleton, so creating one changes shared tracker state.
 */
package mobi.zennotix.android.medialaan.stievie.tracking.events.player;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;

public final class InitializeEvent extends PlayerEvent {

    /**
     * The bound requires a video that is both a VideoObject and a TrackableVideoObject.
     */
    public <T extends VideoObject & TrackableVideoObject> InitializeEvent(T video, MainTracker.StreamType streamType) {
        super();

        MainTracker.getInstance().currentVideo = video;
        MainTracker.getInstance().streamType = streamType;
    }

    @Override
    public final int getEventType() {
        return EventType.INITIALIZE;
    }
}
