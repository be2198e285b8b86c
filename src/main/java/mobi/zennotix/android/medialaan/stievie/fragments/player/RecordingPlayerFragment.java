/*
 * Plays either a downloaded recording or a DRM-protected online video, depending on whether a
 * "recording" argument was passed. For a recording, the DRM configuration and the stream URL both
 * come from the download manager; otherwise they come from the video object and a license config
 * built from the user repository. The two sources are zipped into a single PlayerConfig. The
 * recording also decides where playback resumes, where the position is saved, and whether casting
 * and offline monitoring are offered. Once the view exists, a cast event subscription closes the
 * activity when a cast session starts playing video.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.player.AbrConfiguration;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;

import rx.Observable;
import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.DrmVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FreeWheelVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.WatchHistoryObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.CastEvent;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastContent;
import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.database.recordings.RecordingRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.ui.playback.DrmLicenseConfig;

/**
 * Player fragment for DRM protected videos and for downloaded recordings.
 */
public final class RecordingPlayerFragment<T extends VideoObject & PlayableVideoObject & FavoriteObject & TrackableVideoObject & WatchHistoryObject & FreeWheelVideoObject & DrmVideoObject>
		extends RecommendationsFragment<T> {

	private static final String TAG = "DashDrmPlayerFragment";

	/**
	 * Read from the "video_object" argument; the non-recording paths below dereference it without
	 * a null check.
	 */
	private T videoObject;
	/**
	 * Non-null only when a "recording" argument was supplied, and most overrides below branch on
	 * it to pick offline-recording behaviour.
	 */
	private Recording recording;

	/**
	 * Held so onDestroyView can unsubscribe; stays null when no cast helper exists.
	 */
	private Subscription castSubscription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// Arguments are read after super.onCreateView returns, so the fields are still unset
		// during the parent's view creation.
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("video_object")) {
				//noinspection unchecked
				videoObject = (T) args.getParcelable("video_object");
			}
			if (args.containsKey("recording")) {
				recording = args.getParcelable("recording");
			}
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		CastHelper castHelper = getCastHelper();
		if (castHelper != null) {
			// LogoutAction is composed into the stream ahead of the subscriber, and errors are
			// only logged, not rethrown.
			castSubscription = castHelper.getCastEventsObservable()
					.compose(new LogoutAction<CastEvent>())
					.subscribe(this::onCastEvent, RecordingPlayerFragment::logError);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (castSubscription != null) {
			castSubscription.unsubscribe();
		}
	}

	private static void logError(Throwable e) {
		Logger.error(TAG, e.getMessage());
	}

	private void onCastEvent(CastEvent event) {
		// Only VIDEO_PLAYING matters: once the video plays on a cast device, the local player
		// activity is finished, if it is still attached.
		if (event == CastEvent.VIDEO_PLAYING) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	@Override
	protected Observable<PlayerConfig> createPlayerConfigObservable(String authToken, final long resumePosition, final boolean keepPlaying) {
		Observable<DrmConfiguration> drmConfigObservable;
		// findDownload is queried separately for the DRM config and for the URL, so the
		// recording's download is looked up twice.
		if (recording != null) {
			drmConfigObservable = getDownloadManager().findDownload(recording.programId)
					.map(Download::getDrmConfiguration);
		} else {
			DrmLicenseConfig licenseConfig = new DrmLicenseConfig(UserRepository.getInstance(), videoObject.getDrmAssetId());
			drmConfigObservable = Observable.just(licenseConfig.config.build());
		}

		Observable<String> urlObservable;
		if (recording != null) {
			urlObservable = getDownloadManager().findDownload(recording.programId)
					.map(Download::getUrl);
		} else {
			urlObservable = Observable.just(videoObject.getUrl());
		}

		// zip emits one config per pair of emissions, so a download lookup that emits nothing
		// produces no PlayerConfig.
		return Observable.zip(drmConfigObservable, urlObservable,
				(drmConfig, url) -> createPlayerConfig(resumePosition, keepPlaying, drmConfig, url));
	}

	private PlayerConfig createPlayerConfig(final long resumePosition, final boolean keepPlaying, DrmConfiguration drmConfig, String url) {
		PlayerConfig.Builder configBuilder = new PlayerConfig.Builder(url);
		configBuilder.positionToPlay = resumePosition;
		// Playback auto-starts only when the caller asked to keep playing and no ad is running at
		// that moment.
		configBuilder.startPlaying = keepPlaying && isNotAdPlaying();
		configBuilder.drmConfiguration = drmConfig;
		AbrConfiguration abrConfig = new AbrConfiguration.Builder()
				.setInitialTrackSelection(-2000)
				.build();
		configBuilder.abrConfiguration = abrConfig;

		return configBuilder.build();
	}

	@Override
	protected boolean shouldShowOnState(PlayerController.State state) {
		// Only the Pausing and Playing states qualify, unlike the start-over player, which uses
		// Buffering.
		return state == PlayerController.State.Pausing || state == PlayerController.State.Playing;
	}

	@Override
	protected void stopPlayback() {
		// Stops and releases the player rather than pausing it, so a later resume has to build a
		// new player.
		if (playerView != null && playerView.getPlayerController().getPlayer() != null) {
			playerView.getPlayerController().getPlayer().stop();
			playerView.getPlayerController().releasePlayer();
		}
	}

	@Override
	protected void resumePlayback() {
		startPlayback(true);
	}

	@Override
	protected long getResumePosition() {
		// A recording resumes from its own stored position instead of the watch-history-based
		// position of the parent.
		if (recording != null) {
			return recording.getPosition();
		}

		return super.getResumePosition();
	}

	@Override
	public void savePosition(int pos) {
		if (recording != null) {
			// While an ad plays, the ad controller's position minus one replaces pos. The value is
			// then multiplied by 1000, so pos 42 is stored as 42000 before updatePosition persists
			// the recording.
			recording.position = isAdPlaying() ? (long) adController.getPosition() - 1 : pos;
			recording.position *= 1000;

			RecordingDownloadManager.getInstance();
			RecordingRepository.getInstance()
					.updatePosition(getContext(), recording)
					.compose(new LogoutAction())
					.subscribe(new RxLoggingObserver());
		} else {
			super.savePosition(pos);
		}
	}

	@Override
	public CastContent getAutoCastContent() {
		// Assumes the video object is a VideoItem; any other type throws a ClassCastException
		// here.
		VideoItem vod = (VideoItem) videoObject;
		return CastContent.newVodBuilder(vod.getId(), vod.getProgramName())
				.setPosition(getPlaybackPositionSeconds())
				.build();
	}

	@Override
	public BaseCastFragment.CastButtonSupportMode getCastButtonSupportMode() {
		boolean isOffline;
		Bundle args = getArguments();
		// A "recording" key whose value is null counts as online, so the cast button stays fully
		// supported.
		if (args != null && args.containsKey("recording")) {
			Recording recording = args.get("recording") != null ? ((Recording) args.get("recording")) : null;
			isOffline = recording != null;
		} else {
			isOffline = false;
		}

		// Disable cast button if the player is in offline mode
		return isOffline ? BaseCastFragment.CastButtonSupportMode.UNSUPPORTED : BaseCastFragment.CastButtonSupportMode.FULL;
	}

	@Override
	public boolean enableOfflineMonitoring() {
		// Offline monitoring is turned off only when playing a downloaded recording.
		return recording == null;
	}
}
