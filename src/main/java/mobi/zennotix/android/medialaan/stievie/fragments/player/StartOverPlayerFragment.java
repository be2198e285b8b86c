package mobi.zennotix.android.medialaan.stievie.fragments.player;

import com.branovex.android.player.PlayerController;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FreeWheelVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;

/**
 * Recommendations player fragment that can start playback over from the beginning.
 */
public final class StartOverPlayerFragment<T extends VideoObject & PlayableVideoObject & FavoriteObject & TrackableVideoObject & WatchHistoryObject & FreeWheelVideoObject>
		extends RecommendationsFragment<T> {

	@Override
	protected boolean shouldShowOnState(PlayerController.State state) {
		// The overlay is shown only while buffering, unlike the recording player, which shows it
		// while pausing or playing.
		return state == PlayerController.State.Buffering;
	}

	@Override
	protected long getResumePosition() {
		// The "startover" flag defaults to false. When it is absent or false, the superclass start
		// position applies.
		if (getArguments() != null && getArguments().getBoolean("startover", false)) {
			// Start-over playback begins at the start of the stream
			return 1;
		}

		return super.getResumePosition();
	}

	@Override
	protected void onAdsFinished() {
		// Acts only when the controller's state check passes, so calling stop or resume repeatedly
		// has no further effect.
		if (playerView != null && playerView.getPlayerController().isPlaying()) {
			playerView.getPlayerController().pause();
		}
	}

	@Override
	protected void prepareContentPlayback() {
		if (playerView != null && !playerView.getPlayerController().isPlaying()) {
			playerView.getPlayerController().play();
		}
	}

}
