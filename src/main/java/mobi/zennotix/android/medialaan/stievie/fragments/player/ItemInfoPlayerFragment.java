/*
 * Shows the details of a video object, taken from the fragment arguments under "video_object",
 * above the player, and turns player lifecycle and user actions into tracking events posted on the
 * shared bus. onCreateView reads the object, logs a screen view, fills the title, description,
 * Nicam logos, date and favorite state through bindItemInfo, and binds a record presenter.
 * onResume and onPause manage a volume observer and a one-second delayed message, so a pause
 * shorter than that posts no background and foreground pair. Taps on the title, the arrow or the
 * touch area expand the description and fade the overlay and controls. The favorite button sends a
 * toggle request, and on failure the button is reverted and an error dialog is shown.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.animation.Animator;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.branovex.android.player.PlayerController;

import rx.Subscription;

import java.util.List;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.weakref.WeakHandler;
import mobi.zennotix.android.medialaan.stievie.animation.SimpleAnimatorListener;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Nicam;
import mobi.zennotix.android.medialaan.stievie.api.favorites.builders.ToggleFavoriteParams;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.FavoriteObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.PlayableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.TrackableVideoObject;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.data.FavoritesRepository;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.database.favorites.FavoritesDatabase;
import mobi.zennotix.android.medialaan.stievie.database.schema.FavoritesSchema;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.flags.BundleFlagStore;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.presenters.RecordPresenter;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.PlayPauseEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SeekStartedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SeekStoppedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ToBackgroundEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ToForegroundEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.position.IndexedPositionEvent;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;
import mobi.zennotix.android.medialaan.stievie.views.FavoriteButton;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;

/**
 * T must satisfy all four interfaces at once because bindItemInfo and onFavoriteToggled read
 * title, description, Nicams, favorites id and series ids from the same object.
 */
public abstract class ItemInfoPlayerFragment<T extends VideoObject & PlayableVideoObject & FavoriteObject & TrackableVideoObject> extends BranovexPlayerFragment implements FavoriteButton.FavoriteToggleListener {

	@BindView(R.id.textview_title)
	TextView textViewTitle;

	@BindView(R.id.textview_description)
	ExpandableTextView textViewDescription;

	@BindView(R.id.layout_nicam_logos_info)
	LinearLayout layoutNicamLogos;

	@BindView(R.id.textview_date)
	TextView textViewDate;

	@BindView(R.id.imageview_dropdown)
	ImageView imageViewDropdown;

	@BindView(R.id.view_touch_area)
	View viewTouchArea;

	@BindView(R.id.button_favorite)
	FavoriteButton buttonFavorite;

	@BindView(R.id.recordbutton)
	RecordButton recordButton;

	/**
	 * Created in each onCreateView and set to null in onDestroyView, so it is only usable while
	 * the view exists.
	 */
	RecordPresenter recordPresenter;

	/**
	 * A new instance is registered in every onResume, and onPause unregisters that same instance.
	 */
	private ContentObserver settingsObserver;
	private AudioManager audioManager;

	/**
	 * Set in onAttach and cleared in onDetach; while it is null, close clicks are ignored.
	 */
	private PlayerCloseListener closeListener;

	/**
	 * When true, onToggleDescriptionClicked skips the overlay transition and the fading of the
	 * playback controls.
	 */
	private boolean tabletLayout;

	/**
	 * Stays null when the arguments lack "video_object"; bindItemInfo and the description toggle
	 * then return early.
	 */
	private T videoObject;

	/**
	 * Favorite-state lookup for the current item; it is cancelled before a new one starts and
	 * again in onDestroyView.
	 */
	private Subscription programSubscription;

	// Time at which the view was created
	private long startTimestamp;

	/**
	 * Set only by messageHandler once a ToBackgroundEvent has really been posted; onResume
	 * consumes it, so a ToForegroundEvent is never posted without a preceding background event.
	 */
	private boolean resumeEventPending;

	public interface PlayerCloseListener {
		void onClosePlayerButtonClicked(View view);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The activity is checked first, so it wins when both it and the parent fragment implement
		// the listener; if neither does, closeListener stays null.
		if (getActivity() instanceof PlayerCloseListener) {
			closeListener = (PlayerCloseListener) getActivity();
		} else if (getParentFragment() instanceof PlayerCloseListener) {
			closeListener = (PlayerCloseListener) getParentFragment();
		}

		tabletLayout = context.getResources().getBoolean(R.bool.tablet_layout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// The bound view fields used below, such as buttonFavorite and seekBar, must already be
		// set when super.onCreateView returns.
		View view = super.onCreateView(inflater, container, savedState);

		startTimestamp = TimeUtils.serverTimeMillis();

		Bundle arguments = getArguments();
		if (arguments != null) {
			// Unchecked cast: the parcelable stored under this key must really be a T, or a later
			// call on it will fail.
			if (arguments.containsKey("video_object")) {
				videoObject = (T) arguments.getParcelable("video_object");
			}
		}

		// With an item the screen view carries its program id and title; without one a generic
		// "player" screen view is tracked.
		if (videoObject != null) {
			Context context = getContext();
			String programOID = videoObject.getProgramOID();
			String programName = videoObject.getTitle();
			String genre = videoObject.getGenre();

			Bundle param = new Bundle();
			param.putString("screen_name", "player");
			param.putString("program_id", programOID);
			param.putString("program_title", programName);
			FirebaseAnalyticsHelper.logEvent(context, "screenview", param);
		} else {
			FirebaseAnalyticsHelper.trackScreenView(getContext(), "player");
		}

		// Listeners are attached before binding so that user interaction is reported from the
		// first frame.
		buttonFavorite.setToggleFavoriteListener(this);
		seekBar.addScrubberListener(seekEventListener);

		// Fill in all the fields
		bindItemInfo(videoObject);

		UserRepository userRepository = UserRepository.getInstance();
		RecordingDownloadManager downloadManager = RecordingDownloadManager.getInstance();
		BundleFlagStore flagStore = new BundleFlagStore();
		// Each view gets a fresh flag store, and the presenter is bound even when videoObject is
		// null.
		recordPresenter = new RecordPresenter(recordButton, userRepository, downloadManager, flagStore);
		recordPresenter.bind(videoObject);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listen for volume events
		final Context context = getContext();
		if (context != null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Posts the current volume once at resume; the observer below posts it again on every
			// change under the system settings URI, including child URIs because
			// notifyForDescendants is true.
			updateVolume();
			settingsObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					updateVolume();
				}
			};
			context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
		}

		// Cancels a pause message still waiting from onPause, so resuming within one second of
		// pausing sends neither a background nor a foreground event.
		messageHandler.removeMessages(1);

		// Send resume event if pending
		if (resumeEventPending) {
			resumeEventPending = false;
			ToForegroundEvent toForegroundEvent = new ToForegroundEvent(getPlaybackPosition());
			BusProvider.getBus().post(toForegroundEvent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		final Context context = getContext();
		if (context != null) {
			context.getContentResolver().unregisterContentObserver(settingsObserver);
		}

		// Send pause event
		messageHandler.sendEmptyMessageDelayed(1, 1000L); // 1 second
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		long timestamp = TimeUtils.serverTimeMillis();

		// Stops the favorite lookup so it does not outlive the view it updates.
		if (programSubscription != null && !programSubscription.isUnsubscribed()) {
			programSubscription.unsubscribe();
			programSubscription = null;
		}

		// The presenter's disposables are cleared before the reference is dropped, so its pending
		// work ends with the view.
		recordPresenter.disposables.clear();
		recordPresenter = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		closeListener = null;
	}

	@Override
	public void onDestroy() {
		// Removed before destruction so no background event is posted for a fragment that is gone.
		messageHandler.removeMessages(1);
		super.onDestroy();
	}

	private void bindItemInfo(T videoObject) {
		// A null item leaves every view as the layout defined it.
		if (videoObject == null) {
			return;
		}

		if (textViewTitle != null) {
			textViewTitle.setText(!TextUtils.isEmpty(videoObject.getTitle()) ? videoObject.getTitle() : getString(R.string.no_program_title));
		}

		if (textViewDescription != null && imageViewDropdown != null) {
			final String description = videoObject.getDescription();
			if (!TextUtils.isEmpty(description)) {
				// The leading newline puts the description on its own line below whatever the
				// expandable view shows first.
				textViewDescription.setText("\n" + description);
				imageViewDropdown.setVisibility(View.VISIBLE);
				viewTouchArea.setVisibility(View.VISIBLE);
			} else {
				textViewDescription.setVisibility(View.GONE);
				imageViewDropdown.setVisibility(View.GONE);
				viewTouchArea.setVisibility(View.GONE);
			}
		}

		// Runs after the description block, so a non-empty Nicam list shows the arrow and touch
		// area again even if that block hid them. Old logos are removed first so that rebinding
		// does not duplicate them.
		if (layoutNicamLogos != null && imageViewDropdown != null) {
			layoutNicamLogos.removeAllViews();
			final List<Nicam> nicams = Nicam.getNicamsAsList(videoObject.getNicams());
			if (!nicams.isEmpty()) {
				imageViewDropdown.setVisibility(View.VISIBLE);
				viewTouchArea.setVisibility(View.VISIBLE);
				for (Nicam nicam : nicams) {
					layoutNicamLogos.addView(Nicam.getNicamLogoView(getContext(), nicam));
				}
			} else if (TextUtils.isEmpty(videoObject.getDescription())) {
				// Only hide the expand arrow if there's no nicams AND no description present
				imageViewDropdown.setVisibility(View.GONE);
				viewTouchArea.setVisibility(View.GONE);
			}
		}

		if (textViewDate != null) {
			final long broadcastDate = videoObject.getBroadcastDate();
			StringBuilder infoString = new StringBuilder();
			// Yields the short date alone, or the date plus " - " plus the episode string, in
			// which "{episode}" is replaced by the episode number, for example "5".
			infoString.append(DateFormatter.formatShortDate(broadcastDate));

			if (!TextUtils.isEmpty(videoObject.getEpisodeNumber())) {
				final String episode = getContext().getString(R.string.program_detail_episode).replace("{episode}", videoObject.getEpisodeNumber());
				infoString.append(" - ").append(episode);
			}

			textViewDate.setText(infoString.toString());
		}

		// Favorites are only offered for items with a parent series: the button stays disabled
		// until the database reports the state. Otherwise the button is hidden.
		if (!TextUtils.isEmpty(videoObject.getParentSeriesOID())) {
			if (buttonFavorite != null) {
				buttonFavorite.setEnabled(false);
			}

			// Cancels an earlier lookup so a stale result cannot overwrite the state of the newly
			// bound item.
			if (programSubscription != null && !programSubscription.isUnsubscribed()) {
				programSubscription.unsubscribe();
			}

			programSubscription = FavoritesDatabase.getInstance().isSeriesFavorite(textViewTitle.getContext(), videoObject.getFavoritesId())
					.compose(new LogoutAction())
					.subscribe(new RxLoggingObserver<Boolean>() {
						@Override
						public void onNext(Boolean isFavorite) {
							if (buttonFavorite != null) {
								buttonFavorite.setEnabled(true);
								buttonFavorite.setFavorite(isFavorite);
							}
						}
					});
		} else {
			// Unlike the branch above, buttonFavorite is used here without a null check.
			buttonFavorite.setEnabled(false);
			buttonFavorite.setVisibility(View.GONE);
		}
	}

	/**
	 * Message 1 means "paused long enough". The handler reaches the fragment through a weak
	 * referent, so it checks hasReferent before using it.
	 */
	private final WeakHandler<ItemInfoPlayerFragment> messageHandler = new WeakHandler<ItemInfoPlayerFragment>(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				return;
			}
			if (!hasReferent()) {
				return;
			}

			ItemInfoPlayerFragment fragment = getReferent();
			// The flag is set before posting, so the next onResume sends the matching foreground
			// event.
			fragment.resumeEventPending = true;
			ToBackgroundEvent toBackgroundEvent = new ToBackgroundEvent(fragment.getPlaybackPosition());
			BusProvider.getBus().post(toBackgroundEvent);
		}
	};

	private void updateVolume() {
		if (audioManager != null) {
			// The event pairs the current playback position with the STREAM_MUSIC volume index.
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			IndexedPositionEvent volumeEvent = new IndexedPositionEvent(getPlaybackPosition(), currentVolume);
			BusProvider.getBus().post(volumeEvent);
		}
	}

	/**
	 * Gets the playback position in ms
	 */
	protected long getPlaybackPosition() {
		// Returns 0 when there is no player view.
		long position = 0;
		if (playerView != null) {
			// Converts microseconds to milliseconds and truncates, e.g. 12,345,678 µs gives
			// 12345.678, which becomes 12345 ms.
			position = (long) (playerView.getPlayerController().getPositionUs() / 1000.0);
		}

		return position;
	}

	protected final int getPlaybackPositionSeconds() {
		// Integer division truncates, e.g. 12345 ms gives 12 s.
		return (int) (getPlaybackPosition() / 1000);
	}

	@Override
	public void onPlayPauseButtonClicked(View view) {
		super.onPlayPauseButtonClicked(view);

		// The position is read after the base class has handled the click.
		PlayPauseEvent event = new PlayPauseEvent(getPlaybackPosition());
		BusProvider.getBus().post(event);
	}

	/**
	 * Each scrub start and scrub end posts an event carrying the position at that moment.
	 */
	private final Scrubber.ScrubberListener seekEventListener = new Scrubber.ScrubberListenerAdapter() {
		@Override
		public void onScrubStart(Scrubber scrubber) {
			long playbackPosition = getPlaybackPosition();
			SeekStartedEvent seekStartedEvent = new SeekStartedEvent(playbackPosition);
			BusProvider.getBus().post(seekStartedEvent);
		}

		@Override
		public void onScrubEnd(Scrubber scrubber) {
			long playbackPosition = getPlaybackPosition();
			SeekStoppedEvent seekStoppedEvent = new SeekStoppedEvent(playbackPosition);
			BusProvider.getBus().post(seekStoppedEvent);
		}
	};

	@Override
	public void onPlayerLayoutClicked(View view) {
		// A tap while the controls are hidden and the description is open collapses the
		// description first.
		if (!controlsVisible && textViewDescription.isExpanded()) {
			// Description is open, close it first
			onToggleDescriptionClicked(textViewTitle);
		}

		// While playback is active, the tap is not passed on to the base class.
		if (!isPlaybackActive()) {
			super.onPlayerLayoutClicked(view);
		}
	}

	protected boolean isPlaybackActive() {
		// Counts as active only while playing and not in the Pausing state.
		return playerView.getPlayerController().isPlaying() && playerView.getPlayerController().state != PlayerController.State.Pausing;
	}

	/**
	 * Expands or collapses the description and fades the playback
	 * controls accordingly.
	 */
	@OnClick({R.id.textview_title, R.id.imageview_dropdown, R.id.view_touch_area})
	public void onToggleDescriptionClicked(View view) {
		if (videoObject == null) {
			return;
		}

		// Captured before toggle() is called on the description, so every animation below is keyed to
		// the state from before the toggle.
		final boolean expanded = textViewDescription.isExpanded();

		// Collapsing while not actively playing shows the controls; expanding always hides them.
		showControls(expanded && !isPlaybackActive());

		// The arrow turns to 180° when expanding and back to 0° when collapsing, over 250 ms.
		imageViewDropdown
				.animate()
				.withLayer()
				.rotation(expanded ? 0f : 180f)
				.setDuration(250)
				.start();

		textViewDescription.toggle();
		// When expanding, the date and logos become visible as the fade-in starts. When
		// collapsing, they are set to GONE only after the fade-out ends, so the fade stays
		// visible.
		textViewDate.animate()
				.alpha(expanded ? 0f : 1f)
				.setDuration(250)
				.setListener(new SimpleAnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						if (!expanded) {
							textViewDate.setVisibility(View.VISIBLE);
							layoutNicamLogos.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (expanded) {
							textViewDate.setVisibility(View.GONE);
							layoutNicamLogos.setVisibility(View.GONE);
						}
					}
				})
				.start();

		if (!tabletLayout) {
			TransitionDrawable transitionDrawable;
			// Create a new transition drawable
			if (!(imageViewOverlay.getDrawable() instanceof TransitionDrawable)) {
				Drawable[] layers = new Drawable[]{
						androidx.core.content.ContextCompat.getDrawable(view.getContext(), R.drawable.player_overlay),
						androidx.core.content.ContextCompat.getDrawable(view.getContext(), R.color.player_overlay_transition_bg)
				};
				transitionDrawable = new TransitionDrawable(layers);
				transitionDrawable.setCrossFadeEnabled(true);
				imageViewOverlay.setImageDrawable(transitionDrawable);
			} else {
				transitionDrawable = (TransitionDrawable) imageViewOverlay.getDrawable();
			}

			// The transition plays forward over 500 ms when expanding and in reverse when
			// collapsing.
			if (expanded) {
				transitionDrawable.reverseTransition(500);
			} else {
				transitionDrawable.startTransition(500);
			}

			// Expanding always fades the controls out (expanded is false, so visible is false);
			// collapsing fades them in only when playback is not active.
			if (!expanded || !isPlaybackActive()) {
				setViewsVisible(expanded, buttonPlayPause, buttonRewind, buttonForward, bottomLayout);
			}
		}
	}

	protected static void setViewsVisible(boolean visible, View... views) {
		// Touches exactly the first four views, so callers must pass at least four.
		for (int i = 0; i < 4; i++) {
			setViewVisible(visible, views[i]);
		}
	}

	protected static void setViewVisible(boolean visible, View view) {
		// Changes only alpha over 250 ms; the view's visibility flag stays as it was.
		view.animate().alpha(visible ? 1 : 0).setDuration(250).start();
	}

	@OnClick(R.id.button_close)
	public void onCloseButtonClicked(View view) {
		if (closeListener != null) {
			closeListener.onClosePlayerButtonClicked(view);
		}
	}

	@Override
	public final void onFavoriteToggled(final FavoriteButton favoriteButton, final boolean selected, final long animationDuration) {
		// The analytics event is only sent when the item has a program name.
		String programName = videoObject.getProgramName();
		if (!TextUtils.isEmpty(programName)) {
			FirebaseAnalyticsHelper.trackFavorite(favoriteButton.getContext(), selected, programName, "player");
		}

		String favoritesId = videoObject.getFavoritesId();
		// No request is made without a favorites id.
		if (!TextUtils.isEmpty(favoritesId)) {
			String uid = UserRepository.getInstance().getUser().uid;
			String subProfileId = UserRepository.getInstance().getSubProfileId();

			// The type defaults to parentSeriesOID and is switched to programOID below when the
			// item has no parent series.
			ToggleFavoriteParams.Builder paramBuilder = new ToggleFavoriteParams.Builder()
					.setUid(uid)
					.setSubProfileId(subProfileId)
					.setType(FavoritesSchema.FavoriteGroup.parentSeriesOID)
					.setAssetId(favoritesId)
					.setFavorite(selected);

			if (TextUtils.isEmpty(videoObject.getParentSeriesOID())) {
				paramBuilder.setType(FavoritesSchema.FavoriteGroup.programOID);
			}

			final ToggleFavoriteParams params = paramBuilder.build();

			// The button already shows the new state before the request finishes; on success
			// nothing more is done beyond the logging observer.
			Subscription toggleSubscription = FavoritesRepository.getInstance().toggleFavorite(favoriteButton.getContext(), params)
					.compose(new LogoutAction())
					.subscribe(new RxLoggingObserver<Boolean>() {
				@Override
				public void onError(final Throwable throwable) {
					super.onError(throwable);

					// Revert the favorite button
					favoriteButton.setFavorite(!selected);

					final Context context = getContext();
					// Connectivity picks the message: the no-internet text when offline, the
					// generic toggle error otherwise.
					boolean hasInternetConnection = ConnectivityChecker.hasInternetConnection(context);

					ErrorDialogBuilder.create(context)
							.setTitle(R.string.favorites_error_toggle_title)
							.setMessage(hasInternetConnection ? R.string.favorites_error_toggle_body : R.string.favorites_error_no_internet)
							.setError(throwable)
							.build()
							.show();
				}
			});
			// The subscription is handed to the base class through registerSubscription.
			registerSubscription(toggleSubscription);
		}
	}
}
