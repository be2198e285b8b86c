/*
 * Shared constants, plus a helper that returns a new platform audio session id, or
 * AUDIO_SESSION_ID_UNSET when the context gives no AudioManager.
 */
package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's C (shared constants). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class C {

    private C() {
    }

    /** Flags of a sample buffer. */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.SOURCE)
    public @interface BufferFlags {
    }

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;
    public static final int AUDIO_SESSION_ID_UNSET = 0;
    public static final int PRIORITY_PLAYBACK = 0;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_DEFAULT = 0;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_METADATA = 4;

    public static final int DATA_TYPE_MEDIA = 1;
    public static final int DATA_TYPE_MEDIA_INITIALIZATION = 2;
    public static final int DATA_TYPE_MANIFEST = 4;

    public static final int SELECTION_REASON_UNKNOWN = 0;
    public static final int SELECTION_REASON_INITIAL = 1;
    public static final int SELECTION_REASON_MANUAL = 2;
    public static final int SELECTION_REASON_ADAPTIVE = 3;

    public static final int SELECTION_FLAG_DEFAULT = 1;

    public static final String CENC_TYPE_cenc = "cenc";
    public static final String CENC_TYPE_cbc1 = "cbc1";
    public static final String CENC_TYPE_cens = "cens";
    public static final String CENC_TYPE_cbcs = "cbcs";

    /** A new audio session id from the platform's audio manager. */
    public static int generateAudioSessionIdV21(android.content.Context context) {
        android.media.AudioManager audioManager =
                (android.media.AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        return audioManager == null ? AUDIO_SESSION_ID_UNSET : audioManager.generateAudioSessionId();
    }
}
