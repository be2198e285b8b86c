/*
 * Saves playback state when the host goes to the background and restores it on resume. release
 * captures a Bundle, the subtitle style, the ads loader and the state source before releasing the
 * player, and resume pushes them back into the controller. start and resume clear the background
 * flag that makes repeated release calls no-ops.
 */
package com.branovex.android.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.branovex.logging.Logger;
import com.branovex.android.ads.ExtendedAdsLoader;
import com.branovex.android.subtitles.SubtitlesStyle;

public final class PlayerLifecycle {

    private Bundle savedState;
    SubtitlesStyle subtitlesStyle;
    private PlayerStateSource savedTrackState;
    ExtendedAdsLoader savedSession;

    private final PlayerView2 playerHolder;
    private boolean inBackground;

    public PlayerLifecycle(PlayerView2 playerHolder) {
        this.playerHolder = playerHolder;
    }

    /**
     * Keeps the activity window's screen on while it is in the foreground.
     */
    public final void start(Activity activity) {
        Logger.info("PlayerLifecycle", "Start");
        inBackground = false;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void resume() {
        Logger.info("PlayerLifecycle", "Resume");
        inBackground = false;
        if (savedState != null) {
            PlayerController player = playerHolder.getPlayerController();
            player.adsLoaderRef.set(savedSession);
            player.stateSource = savedTrackState;
            // Returns before savedState is cleared, so with a released controller the bundle stays
            // pending for a later resume.
            if (player.released) return;
            player.setSubtitlesStyle(subtitlesStyle);
            try {
                player.restoreState(savedState);
            } catch (Exception ex) {
                Logger.warning("PlayerLifecycle", "Unable to resume playback: " + ex.getMessage(), ex);
            } finally {
                // Cleared even when restoreState throws, so a failing restore is attempted only
                // once.
                savedState = null;
            }
        }
    }

    public final void release() {
        // A second release with no start or resume in between does nothing and keeps the first
        // saved state.
        if (inBackground) return;
        Logger.info("PlayerLifecycle", "Release [background playback: false]");
        inBackground = true;
        // State is saved before releasePlayer so that it is read from the live controller.
        saveState();
        savedSession = playerHolder.getPlayerController().getAdsLoader();
        savedTrackState = playerHolder.getPlayerController().stateSource;
        playerHolder.getPlayerController().releasePlayer();
    }

    private PlayerController saveState() {
        Logger.info("PlayerLifecycle", "Saving player state");
        Bundle bundle = new Bundle();
        PlayerController player = playerHolder.getPlayerController();
        // savedState is left unchanged when the controller reports nothing to save.
        if (player.saveState(bundle)) {
            savedState = bundle;
        }
        subtitlesStyle = player.subtitlesStyle;
        return player;
    }
}
