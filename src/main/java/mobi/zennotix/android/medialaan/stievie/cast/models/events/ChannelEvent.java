/*
 * Channel event kinds as plain constants; there are no SerializedName mappings, so Gson would use
 * the constant names as written.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.events;

public enum ChannelEvent {
    LOGIN_REQUESTED,
    LOGIN_EXPIRED,
    READY_TO_CAST,
    VIDEO_PLAYING,
    REQUEST_STATUS,
    VIDEO_LOAD_FAILURE,
    UNKNOWN,
    TAKE_OVER
}
