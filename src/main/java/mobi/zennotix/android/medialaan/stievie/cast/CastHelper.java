/*
 * Runs a Cast session for the player. It listens to the session manager, registers a CastChannel
 * on the app's custom namespace once a session starts or resumes, and turns the channel's events
 * into actions: sending login data, asking for status, or ending the session. Outgoing requests
 * are serialised to JSON and sent on that namespace only while a session is connected. Results
 * reach the UI through a BehaviorSubject of CastEvent. onResume and onPause add and remove the
 * session listener and the event-bus registration, and onDestroy drops the channel subscription.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import android.content.Context;

import com.squareup.otto.Subscribe;
import com.gigya.android.sdk.Gigya;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import androidx.mediarouter.app.MediaRouteButton;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.VideoUrlEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.bus.events.UserEvent;
import mobi.zennotix.android.medialaan.stievie.cast.models.CastStatus;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.CastEvent;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.ChannelEvent;
import mobi.zennotix.android.medialaan.stievie.cast.models.login.CastGigyaUser;
import mobi.zennotix.android.medialaan.stievie.cast.models.login.CastLogin;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastContent;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastContentType;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastLoadVideoRequest;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastVideoRequest;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.LiveCastVideoRequest;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.VodCastVideoRequest;
import mobi.zennotix.android.medialaan.stievie.gigya.GigyaUtils;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;

public class CastHelper {

	public static final String TAG = "CastHelper";

	/**
	 * The longest gap allowed between channel events before the subscription made in
	 * onApplicationConnected falls back to asking the receiver for its status.
	 */
	private static final long CAST_CHANNEL_TIMEOUT = 1300; // 1.3 seconds
	private final Context context;
	private final CastContext castContext;
	private final CastChannel castChannel;
	private final CastButtonHelper castButtonHelper;
	private final TrackingCastSessionListener trackingCastSessionListener;
	/**
	 * A BehaviorSubject replays its latest event to each new subscriber, so a screen that
	 * subscribes late still sees the current state. It starts at INITIAL.
	 */
	private BehaviorSubject<CastEvent> castEventsSubject;
	private SessionManagerListener<CastSession> sessionManagerListener;
	private RemoteMediaClient.Listener remoteMediaClientListener;
	/**
	 * Non-null while channel events are subscribed. The null checks in onApplicationConnected and
	 * onResume keep it to a single subscription, and onDestroy clears it so the next connection
	 * subscribes again.
	 */
	private Subscription channelEventSubscription;

	/**
	 * Set when the receiver reports a failed login. It blocks onLoginRequested until
	 * onUserAccountRefreshed brings a refreshed user.
	 */
	private boolean userExpired = false;

	public CastHelper(Context context, MediaRouteButton mediaRouteButton) {
		this.context = context;
		castContext = CastContext.getInstance(context);

		// The channel starts as connected when a session already exists, which changes how
		// CastChannel handles a uid mismatch in its first status message.
		castChannel = new CastChannel(getCurrentCastSession() != null);

		castButtonHelper = new CastButtonHelper(context, mediaRouteButton);
		trackingCastSessionListener = new TrackingCastSessionListener(castContext, context);
		setupSessionManagerListener();
		setupRemoteMediaClientListener();

		castEventsSubject = BehaviorSubject.create(CastEvent.INITIAL);
	}

	private void setupSessionManagerListener() {
		sessionManagerListener = new SessionManagerListenerAdapter() {
			@Override
			public void onSessionStarted(CastSession castSession, String sessionId) {
				Logger.verbose(TAG, "onSessionStarted() called with: session = [" + castSession + "], s = [" + sessionId + "]");
				// Only a fresh start is reported to analytics. A resume takes the same connection
				// path without it.
				FirebaseAnalyticsHelper.trackChromecast(context, true);
				onApplicationConnected(castSession);
			}

			@Override
			public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
				Logger.verbose(TAG, "onSessionResumed() called with: session = [" + castSession + "], b = [" + wasSuspended + "]");
				onApplicationConnected(castSession);
			}

			@Override
			public void onSessionEnding(CastSession castSession) {
				Logger.verbose(TAG, "onSessionEnding() called with: castSession = [" + castSession + "]");
				FirebaseAnalyticsHelper.trackChromecast(context, false);
				onApplicationDisconnected();
			}

			private void onApplicationConnected(CastSession castSession) {
				// If no event arrives within 1300 ms of subscribing, or of the previous event, the
				// stream switches to a fallback. The fallback first emits REQUEST_STATUS, which
				// onChannelEventReceived answers by sending a CastStatus, and then passes channel
				// events through with no further timeout. For example, a receiver that stays
				// silent after connecting gets one status request 1.3 s later, timed on the
				// computation scheduler.
				if (channelEventSubscription == null) {
					channelEventSubscription = castChannel.getChannelEventsObservable()
							.timeout(CAST_CHANNEL_TIMEOUT, TimeUnit.MILLISECONDS, Observable.merge(Observable.just(ChannelEvent.REQUEST_STATUS), castChannel.getChannelEventsObservable()), Schedulers.computation())
							.compose(new LogoutAction<>())
							.subscribe(CastHelper.this::onChannelEventReceived, e -> Logger.error(TAG, e.getMessage()));
				}

				// Setup namespace
				if (castSession != null) {
					try {
						// Registers the channel for incoming messages on the same namespace that
						// sendMessage writes to. A failure is only logged, and the connected event
						// is still emitted.
						castSession.setMessageReceivedCallbacks("urn:x-cast:be.medialaan.player.cast.v1", castChannel);
					}
					catch (IOException e) {
						Logger.errorWithThrowable(TAG, "onApplicationConnected", e);
					}
				}
				else {
					Logger.verbose(TAG, "onApplicationConnected() called with NULL castSession");
				}
				castEventsSubject.onNext(CastEvent.APPLICATION_CONNECTED);
			}

			private void onApplicationDisconnected() {
				Logger.verbose(TAG, "onApplicationDisconnected()");
				castEventsSubject.onNext(CastEvent.APPLICATION_DISCONNECTED);
				// Dropping the subscription here makes the next start or resume build a fresh one,
				// with its timeout.
				onDestroy();
			}
		};
	}

	private void setupRemoteMediaClientListener() {
		remoteMediaClientListener = new RemoteMediaClient.Listener() {
			@Override
			public void onStatusUpdated() {
				Logger.verbose("CastHelper", "onStatusUpdated() called");

				CastSession castSession = getCurrentCastSession();
				if (castSession != null && castSession.getRemoteMediaClient() != null) {
					// The listener removes itself at the first status update, so each registration
					// in onReadyToCast yields one STATUS_UPDATED event.
					castSession.getRemoteMediaClient().removeListener(this);
				}

				castEventsSubject.onNext(CastEvent.STATUS_UPDATED);
			}

			@Override
			public void onMetadataUpdated() {
				Logger.verbose("CastHelper", "onMetadataUpdated() called");
			}

			@Override
			public void onQueueStatusUpdated() {
				Logger.verbose("CastHelper", "onQueueStatusUpdated() called");
			}

			@Override
			public void onPreloadStatusUpdated() {
				Logger.verbose("CastHelper", "onPreloadStatusUpdated() called");
			}

			@Override
			public void onSendingRemoteMediaRequest() {
				Logger.verbose("CastHelper", "onSendingRemoteMediaRequest() called");
			}

			@Override
			public void onAdBreakStatusUpdated() {
				Logger.verbose("CastHelper", "onAdBreakStatusUpdated() called");
			}
		};
	}

	public void onResume() {
		castButtonHelper.onResume();
		castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
		// Pushes the current state at once, since a session may have started or ended while the
		// listener was removed in onPause.
		castEventsSubject.onNext(getCurrentCastSession() != null ? CastEvent.APPLICATION_CONNECTED : CastEvent.APPLICATION_DISCONNECTED);

		// Register the event listener on resume, for the case when we're already connected.
		if (getCurrentCastSession() != null && channelEventSubscription == null) {
			// This subscription has no timeout fallback, so resuming into an existing session
			// sends no automatic status request.
			channelEventSubscription = castChannel.getChannelEventsObservable()
					.compose(new LogoutAction<>())
					.subscribe(CastHelper.this::onChannelEventReceived, e -> Logger.error(TAG, e.getMessage()));
		}

		trackingCastSessionListener.onResume();
		// While registered, onUserAccountRefreshed receives UserEvent from the bus. That happens
		// only between onResume and onPause.
		BusProvider.getBus().register(this);
	}

	public void onPause() {
		castButtonHelper.onPause();
		castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
		// Pausing leaves the channel subscription in place. Only onDestroy, a session ending or
		// stopCast drops it.
		trackingCastSessionListener.onPause();
		BusProvider.getBus().unregister(this);
	}

	public void onDestroy() {
		if (channelEventSubscription != null) {
			channelEventSubscription.unsubscribe();
			channelEventSubscription = null;
		}
	}

	private void sendMessage(String json) {
		CastSession castSession = getCurrentCastSession();
		// Without a connected session the message is dropped silently, not queued, so actions
		// taken while disconnected have no effect.
		if (castSession != null && castSession.isConnected() && castChannel != null) {
			Logger.verbose(TAG, "sendMessage() called with: message = [" + json + "]");
			castSession.sendMessage("urn:x-cast:be.medialaan.player.cast.v1", json)
					.setResultCallback(result -> Logger.verbose(TAG, "sendMessage: " + result));
		}
	}

	private CastSession getCurrentCastSession() {
		return castContext.getSessionManager().getCurrentSession();
	}

	public boolean isConnectedOrConnecting() {
		CastSession castSession = getCurrentCastSession();
		// True in both the connecting and the connected state.
		return castSession != null &&
				(castSession.isConnecting() || castSession.isConnected());
	}

	public boolean isPlaying() {
		CastSession castSession = getCurrentCastSession();
		// Counts as playing whenever the remote media client has media info loaded, whatever its
		// playback state.
		return isConnectedOrConnecting() &&
				castSession != null &&
				castSession.getRemoteMediaClient() != null &&
				castSession.getRemoteMediaClient().getMediaInfo() != null;
	}

	public MediaInfo getMediaInfo() {
		if (isPlaying()) {
			CastSession castSession = getCurrentCastSession();
			if (castSession != null) {
				return castSession.getRemoteMediaClient().getMediaInfo();
			}
		}
		// Returns null when no session exists or nothing is loaded on the receiver.
		return null;
	}

	public Observable<CastEvent> getCastEventsObservable() {
		return castEventsSubject;
	}

	/**********************************************************************************************/
	/**                                           Actions                                         */
	/**********************************************************************************************/

	public void startCast(CastContent castContent) {
		new VideoUrlEvent(castContent.getTitle(), castContent.getPosition());

		// Notify the tracking listeners that casting starts
		MainTracker mainTracker = MainTracker.getInstance();
		Logger.verbose("MainTracker", "start_casting");
		// Every listener registered with MainTracker is told before the load request is built and
		// sent.
		for (TrackingListener trackingListener : mainTracker.listeners) {
			trackingListener.onStartCasting();
		}

		// Live content adds its channel to the request. Every other type is sent as a VOD request
		// with type name, id and position.
		CastVideoRequest castVideoRequest = CastContentType.LIVE.equals(castContent.getType()) ?
				new LiveCastVideoRequest(castContent.getTypeName(), castContent.getChannel(), castContent.getId(), castContent.getPosition()) :
				new VodCastVideoRequest(castContent.getTypeName(), castContent.getId(), castContent.getPosition());
		String deviceId = UserRepository.getInstance().getDeviceId();
		// The device id travels with the video request in the same message.
		CastLoadVideoRequest castLoadVideoRequest = new CastLoadVideoRequest(castVideoRequest, deviceId);
		String json = JsonUtils.toJson(castLoadVideoRequest);
		sendMessage(json);
	}

	public void stopCast(boolean stopCasting) {
		// The flag goes to the Cast SDK's endCurrentSession, where true also stops the receiver
		// app and false only leaves the session. The disconnected event and the unsubscribe then
		// follow directly, without waiting for the session listener.
		castContext.getSessionManager().endCurrentSession(stopCasting);
		castEventsSubject.onNext(CastEvent.APPLICATION_DISCONNECTED);
		onDestroy();
	}

	/**********************************************************************************************/
	/**                                       Event listeners                                     */
	/**********************************************************************************************/

	private void onChannelEventReceived(ChannelEvent channelEvent) {
		switch (channelEvent) {
			case LOGIN_REQUESTED:
				onLoginRequested();
				break;
			case LOGIN_EXPIRED:
				onLoginExpired();
				break;
			case READY_TO_CAST:
				onReadyToCast();
				break;
			case VIDEO_PLAYING:
				onVideoPlaying();
				break;
			// CastChannel never emits REQUEST_STATUS. It comes only from the timeout fallback set
			// up in onApplicationConnected.
			case REQUEST_STATUS:
				CastStatus castStatus = new CastStatus();
				String json = JsonUtils.toJson(castStatus);
				sendMessage(json);
				break;
			case VIDEO_LOAD_FAILURE:
				castEventsSubject.onNext(CastEvent.VIDEO_LOAD_FAILURE);
				break;
			case TAKE_OVER:
				// Another user holds the receiver, so this sender leaves the session with false,
				// which keeps the receiver app running.
				stopCast(false);
				break;
			default:
				break;
		}
	}

	private void onLoginRequested() {
		// Send Gigya information
		GigyaUser user = UserRepository.getInstance().getUser();
		// Nothing is sent when nobody is logged in, or while a failed login is waiting for a
		// refresh.
		if (user != null && !userExpired) {
			loginWithGigyaUser(user);
		}
	}

	private void onLoginExpired() {
		Logger.info(TAG, "onLoginExpired: Refreshing Gigya user");
		userExpired = true;
		// Stored before the Gigya request, whose callback is a GigyaUtils.LogoutCallback.
		GigyaUtils.appContext = context.getApplicationContext();
		// Refresh the Gigya account when online and logged in
		if (ConnectivityChecker.isConnected(context) && UserRepository.getInstance().isLoggedIn()) {
			// When offline or logged out, no refresh is asked for and userExpired stays true, so
			// later login requests from the receiver are ignored.
			Gigya.getInstance().send("accounts.getAccountInfo", null, new GigyaUtils.LogoutCallback());
		}
	}

	@Subscribe
	public void onUserAccountRefreshed(UserEvent userEvent) {
		Logger.info(TAG, "onUserAccountRefreshed: Gigya user refreshed");
		userExpired = false;
		// Sends the login straight away, without waiting for the receiver to ask again.
		loginWithGigyaUser(userEvent.value);
	}

	private void loginWithGigyaUser(GigyaUser gigyaUser) {
		CastGigyaUser castGigyaUser = new CastGigyaUser(gigyaUser);
		CastLogin castLogin = new CastLogin(castGigyaUser);
		String json = JsonUtils.toJson(castLogin);
		sendMessage(json);
	}

	private void onReadyToCast() {
		castEventsSubject.onNext(CastEvent.READY_TO_CAST);

		CastSession castSession = getCurrentCastSession();
		if (castSession != null && castSession.getRemoteMediaClient() != null) {
			// Media status is watched only once the receiver is ready to cast, so STATUS_UPDATED
			// reports the first update after that point.
			castSession.getRemoteMediaClient().addListener(remoteMediaClientListener);
		}
	}

	private void onVideoPlaying() {
		castEventsSubject.onNext(CastEvent.VIDEO_PLAYING);
	}
}
