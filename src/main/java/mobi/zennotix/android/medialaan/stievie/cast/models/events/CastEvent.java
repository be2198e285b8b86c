/*
 * Cast lifecycle events, which CastHost exposes as an Observable stream.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.events;

public enum CastEvent {
    INITIAL,
    APPLICATION_CONNECTED,
    STATUS_UPDATED,
    READY_TO_CAST,
    VIDEO_PLAYING,
    VIDEO_LOAD_FAILURE,
    APPLICATION_DISCONNECTED
}
