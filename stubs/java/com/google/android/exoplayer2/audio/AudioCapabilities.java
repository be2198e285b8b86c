package com.google.android.exoplayer2.audio;

/**
 * Stand-in for ExoPlayer 2's AudioCapabilities (the audio output's encodings). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class AudioCapabilities {

    /** Plain PCM only. */
    public static final AudioCapabilities DEFAULT_AUDIO_CAPABILITIES =
            new AudioCapabilities(new int[] {android.media.AudioFormat.ENCODING_PCM_16BIT}, 8);

    private final int[] supportedEncodings;
    private final int maxChannelCount;

    public AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings == null ? new int[0] : supportedEncodings.clone();
        java.util.Arrays.sort(this.supportedEncodings);
        this.maxChannelCount = maxChannelCount;
    }

    /** What an ACTION_HDMI_AUDIO_PLUG intent says, or the default when there is none. */
    static AudioCapabilities fromIntent(android.content.Intent intent) {
        if (intent == null || intent.getIntExtra(android.media.AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return DEFAULT_AUDIO_CAPABILITIES;
        }
        return new AudioCapabilities(intent.getIntArrayExtra(android.media.AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(android.media.AudioManager.EXTRA_MAX_CHANNEL_COUNT, 8));
    }

    public boolean supportsEncoding(int encoding) {
        return java.util.Arrays.binarySearch(supportedEncodings, encoding) >= 0;
    }

    public int getMaxChannelCount() {
        return maxChannelCount;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioCapabilities
                && java.util.Arrays.equals(supportedEncodings, ((AudioCapabilities) other).supportedEncodings)
                && maxChannelCount == ((AudioCapabilities) other).maxChannelCount;
    }

    @Override
    public int hashCode() {
        return maxChannelCount + 31 * java.util.Arrays.hashCode(supportedEncodings);
    }
}
