/*
 * Keeps one process-wide record of the device's audio output capabilities. It registers with
 * ExoPlayer's AudioCapabilitiesReceiver on first use and overwrites the record whenever the
 * receiver reports a change.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;

/**
 * Simple receiver and holder of the audioCapabilities of the hardware
 */
public final class AudioCapabilitiesHolder implements AudioCapabilitiesReceiver.Listener {

    /**
     * Created lazily by getInstance, so every later call ignores its context argument.
     */
    private static AudioCapabilitiesHolder instance;
    public AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver capabilitiesReceiver;

    public static AudioCapabilitiesHolder getInstance(Context context) {
        if (instance == null)
            instance = new AudioCapabilitiesHolder(context);
        return instance;
    }

    private AudioCapabilitiesHolder(Context context) {
        // A null context falls back to the SDK's context. The application context is then used, so
        // the receiver does not hold on to the caller's context.
        if (context == null)
            context = PlayerSDK.getContext();
        capabilitiesReceiver = new AudioCapabilitiesReceiver(context.getApplicationContext(), this);
        // register() returns the current capabilities, so the field is filled before any change
        // callback arrives.
        audioCapabilities = capabilitiesReceiver.register();
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        this.audioCapabilities = audioCapabilities;
    }
}
