/*
 * Registers for HDMI audio plug broadcasts, returns what the sticky intent says, and tells the
 * listener of later changes, skipping the initial sticky broadcast and unchanged capabilities.
 */
package com.google.android.exoplayer2.audio;

/**
 * Stand-in for ExoPlayer 2's AudioCapabilitiesReceiver (watches audio capabilities). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class AudioCapabilitiesReceiver {

    /** Hears capability changes. */
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final android.content.Context context;
    private final Listener listener;
    private final android.content.BroadcastReceiver receiver;
    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(android.content.Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.receiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    AudioCapabilities newCapabilities = AudioCapabilities.fromIntent(intent);
                    if (!newCapabilities.equals(audioCapabilities)) {
                        audioCapabilities = newCapabilities;
                        AudioCapabilitiesReceiver.this.listener.onAudioCapabilitiesChanged(newCapabilities);
                    }
                }
            }
        };
    }

    /** Starts listening and returns the current capabilities. */
    public AudioCapabilities register() {
        android.content.Intent sticky = context.registerReceiver(receiver,
                new android.content.IntentFilter(android.media.AudioManager.ACTION_HDMI_AUDIO_PLUG));
        audioCapabilities = AudioCapabilities.fromIntent(sticky);
        return audioCapabilities;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
