package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's RendererConfiguration (a renderer's configuration). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class RendererConfiguration {

    public static final RendererConfiguration DEFAULT = new RendererConfiguration(C.AUDIO_SESSION_ID_UNSET);

    public final int tunnelingAudioSessionId;

    public RendererConfiguration(int tunnelingAudioSessionId) {
        this.tunnelingAudioSessionId = tunnelingAudioSessionId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RendererConfiguration
                && ((RendererConfiguration) obj).tunnelingAudioSessionId == tunnelingAudioSessionId;
    }

    @Override
    public int hashCode() {
        return tunnelingAudioSessionId;
    }
}
