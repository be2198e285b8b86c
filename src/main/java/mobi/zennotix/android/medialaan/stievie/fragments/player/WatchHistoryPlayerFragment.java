/*
 * Base player fragment that keeps the viewer's position in the server-side watch history. The last
 * position reported by the player is kept in lastViewedPositionMillis and survives recreation
 * through the saved-instance bundle. Lifecycle callbacks use it to restart or unpause playback,
 * and player position, state and interval callbacks push positions in seconds to savePosition.
 * savePosition sends an update only when playback has finished or the subclass enables tracking.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventListener;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.rx.subscribers.SimpleSubscriber;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.UpdateWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.data.WatchHistoryUseCase;
import mobi.zennotix.android.medialaan.stievie.ui.playback.IntervalTickListener;
import mobi.zennotix.android.medialaan.stievie.ui.playback.ProgressEventTimer;

public abstract class WatchHistoryPlayerFragment<T extends VideoObject & PlayableVideoObject & FavoriteObject & TrackableVideoObject & WatchHistoryObject>
		extends ItemInfoPlayerFragment<T> implements PlayerEventListener, IntervalTickListener.IntervalCallback {

	private T videoObject;
	/**
	 * -1 means no position has been reported yet; onResume and startPlayback both treat -1 as
	 * "unknown".
	 */
	private long lastViewedPositionMillis = -1;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the position under a fixed key that onCreateView reads back.
		outState.putLong("lastViewedPositionMilliSeconds", lastViewedPositionMillis);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restored before super.onCreateView, so the parent's setup already sees the previous
			// position.
			lastViewedPositionMillis = savedInstanceState.getLong("lastViewedPositionMilliSeconds", -1);
		}

		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("video_object")) {
				//noinspection unchecked
				videoObject = (T) args.getParcelable("video_object");
			}
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Playback auto-starts only when there is a resume position greater than 1 ms; a fresh
		// video with no history is loaded but not started.
		startPlayback(getResumePosition() > 1);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any recorded position, including 0, restarts or unpauses playback when the fragment
		// returns to the foreground.
		if (lastViewedPositionMillis >= 0) {
			startPlayback(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		pausePlaybackIfPlaying();
	}

	@Override
	public void onDestroyView() {
		// Saves the last position in whole seconds before the parent tears down the view; 125400
		// ms is saved as 125.
		savePosition((int) (lastViewedPositionMillis / 1000L));

		super.onDestroyView();
	}

	@Override
	public final void onLivePosition(long livePositionMillis) {
	}

	/**
	 * Get the position to start the video, in milliseconds.
	 */
	protected long getResumePosition() {
		// A position from this session takes priority over the stored watch history.
		if (lastViewedPositionMillis > 0) {
			return lastViewedPositionMillis;
		}

		// History is ignored when 10 seconds or less remain. For example, with duration 600000 and
		// history 595000 the gap is 5000, so this returns -1 and playback starts from the
		// beginning.
		if (videoObject != null && videoObject.getDuration() - videoObject.getWatchHistoryPosition() > 10 * 1000) {
			return videoObject.getWatchHistoryPosition();
		}
		return -1;
	}

	protected void startPlayback(boolean keepPlaying) {
		if (playerView == null) return;

		PlayerController pc = playerView != null ? playerView.getPlayerController() : null;
		// An existing player that is not playing is simply unpaused, and no new stream is loaded.
		if (pc != null && pc.getPlayer() != null && !pc.isPlaying()) {
			// We only need to unpause the video
			playerView.getPlayerController().play();
			return;
		}

		if (videoObject == null) {
			return;
		}

		String playbackUrl = videoObject.getUrl();
		long resumePosition = lastViewedPositionMillis;
		if (resumePosition == -1) {
			resumePosition = getResumePosition();
		}
		// The -1 "no position" value, and anything else not positive, is clamped to 0.
		if (resumePosition <= 0) {
			resumePosition = 0;
		}

		// The millisecond position is multiplied by 1000 before being passed on, and it is saved
		// in seconds. For example, 90000 ms is passed as 90000000 and saved as 90; a position of 0
		// is ignored by savePosition.
		startPlayback(playbackUrl, resumePosition * 1000, keepPlaying);
		savePosition((int) (resumePosition / 1000));
	}

	protected void pausePlaybackIfPlaying() {
		if (playerView != null && playerView.getPlayerController().isPlaying()) {
			playerView.getPlayerController().pause();
		}
	}

	@Override
	public final void onPositionChanged(long timeMicroseconds) {
		super.onPositionChanged(timeMicroseconds);
		// Divides microseconds by 1000000, so 12500000 µs is saved as 12 seconds.
		savePosition((int) (timeMicroseconds / 1000000));
	}

	@Override
	public void onStateChanged(PlayerController.State state) {
		switch (state) {
			// Finished, Pausing and Playing all save the current position before the parent
			// handles the state.
			case Finished:
			case Pausing:
			case Playing:
				savePosition(getPlaybackPositionSeconds());
				break;
		}

		super.onStateChanged(state);
	}

	@Override
	protected void onFirstPlayback() {
		if (playerView == null) return;

		PlayerController pc = playerView.getPlayerController();

		// When the controller cannot report a duration (-1), the video object's duration is used
		// instead.
		long duration = pc.getDurationUs();
		if (duration == -1) {
			duration = videoObject.getDuration();
		}
		pc.addPlayerListener(new ProgressEventTimer(duration));

		UserRepository userRepository = UserRepository.getInstance();
		// The tick interval comes from the user repository, and this fragment receives the
		// callbacks.
		pc.addPlayerListener(new IntervalTickListener(userRepository.getWatchHistoryInterval(), this));
	}

	@Override
	public void onBufferedPosition(long milliSeconds) {
		super.onBufferedPosition(milliSeconds);

		// The buffered position reported by the player becomes the last-viewed position used for
		// resuming and saving.
		lastViewedPositionMillis = milliSeconds;
	}

	/**
	 * Save the current position in watch history.
	 *
	 * @param position
	 * 		Position in seconds.
	 */
	public void savePosition(int position) {
		// Only save when playback has finished or watch history tracking is enabled
		if ((playerView != null && playerView.getPlayerController().state == PlayerController.State.Finished)
				|| isWatchHistoryTrackingEnabled()) {
			Context context = getContext();
			// Zero or negative positions, a detached fragment, and videos without a watch-history
			// id are skipped. videoObject must be non-null here, since it is dereferenced.
			if (context != null && position > 0 && !TextUtils.isEmpty(videoObject.getWatchHistoryId())) {
				// Check that there is still a user session
				UserRepository userRepository = UserRepository.getInstance();
				// Without a logged-in user no update is sent, because uid and device id come from
				// that session.
				if (userRepository == null || userRepository.getUser() == null) {
					return;
				}

				// Update watch history
				UpdateWatchHistoryParams params = new UpdateWatchHistoryParams.Builder()
						.setUid(userRepository.getUser().uid)
						.setSubProfileId(userRepository.getSubProfileId())
						.setAssetId(videoObject.getWatchHistoryId())
						.setMarker(position)
						.setDeviceId(userRepository.getDeviceId()).build();

				// The update is fire-and-forget: results are ignored by SimpleSubscriber, and
				// LogoutAction is applied to the stream.
				WatchHistoryUseCase.getInstance()
						.updateWatchHistory(context, params)
						.compose(new LogoutAction())
						.subscribe(new SimpleSubscriber());
			}
		}
	}

	/**
	 * Whether the position may be saved to the watch history.
	 */
	protected abstract boolean isWatchHistoryTrackingEnabled();
}
