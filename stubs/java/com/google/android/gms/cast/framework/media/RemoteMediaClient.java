// Stand-in for Google's Cast framework (play-services-cast-framework): the media side of a Cast
// session. It reports the media the receiver has loaded and tells its listeners when the receiver's
// media status changes.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;

    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The media the receiver has loaded, or null when it plays nothing. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * Called on the main thread when the receiver's media status changes. Listeners may remove
     * themselves while being told, so a copy is walked.
     */
    public void onMediaStatus(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }
}
