/*
 * Receives JSON messages from the cast receiver on the app's custom namespace and turns receiver
 * statuses and error codes into ChannelEvent values, published on a subject that CastHelper
 * subscribes to. The isConnected flag carries over between messages and decides whether a uid that
 * differs from the logged-in user's leads to a login request or a takeover. A PublishSubject
 * delivers only to current subscribers, so events emitted while nobody is subscribed are lost.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import rx.subjects.PublishSubject;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.cast.gson.CastReceiverDeserializer;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.ChannelEvent;
import mobi.zennotix.android.medialaan.stievie.cast.models.response.CastReceiverError;
import mobi.zennotix.android.medialaan.stievie.cast.models.response.CastReceiverMessage;
import mobi.zennotix.android.medialaan.stievie.cast.models.response.CastReceiverResponse;
import mobi.zennotix.android.medialaan.stievie.cast.models.response.CastReceiverStatus;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

class CastChannel implements Cast.MessageReceivedCallback {

	private static final String TAG = "CastChannel";

	/**
	 * Shared with CastHelper through getChannelEventsObservable; events go out on whatever thread
	 * calls onMessageReceived.
	 */
	private final PublishSubject<ChannelEvent> channelEventsSubject = PublishSubject.create();
	/**
	 * Starts as true when a session already existed at construction. A status message that passes
	 * the uid checks sets it to true, and a takeover sets it back to false.
	 */
	private boolean isConnected;

	CastChannel(boolean isConnected) {
		this.isConnected = isConnected;
	}

	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
		Logger.verbose(TAG, "onMessageReceived() called with: castDevice = [" + castDevice + "], s = [" + namespace + "], s1 = [" + message + "]");

		// The custom deserializer decides whether the payload fills the message part or the error
		// part of the response, and the branches below test those two parts in that order.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(CastReceiverResponse.class, new CastReceiverDeserializer())
				.create();
		CastReceiverResponse response = gson.fromJson(message, CastReceiverResponse.class);

		// Contains status info, forward it
		if (response.getCastReceiverMessage() != null) {
			CastReceiverMessage castReceiverMessage = response.getCastReceiverMessage();
			// Compare UIDs
			GigyaUser gigyaUser = UserRepository.getInstance().getUser();

			// Only process CastMessage if there's a status field
			if (castReceiverMessage.getStatus() != null) {

				// Not connected yet and the receiver holds another user's uid
				// Request a login
				if (!isConnected &&
						!TextUtils.isEmpty(castReceiverMessage.getUid()) &&
						!castReceiverMessage.getStatus().equals(CastReceiverStatus.LOGGING_IN) &&
						gigyaUser != null &&
						!castReceiverMessage.getUid().equals(gigyaUser.uid)) {
					// Example: with the flag false, receiver uid "a" and local uid "b", a
					// READY_TO_CAST status gives LOGIN_REQUESTED and sets the flag. A second
					// message that still carries uid "a" then fails this test and matches the
					// takeover test below.
					isConnected = true;
					channelEventsSubject.onNext(ChannelEvent.LOGIN_REQUESTED);
					return;
				}

				// The receiver holds another user's uid, take over
				if (!TextUtils.isEmpty(castReceiverMessage.getUid()) &&
						gigyaUser != null &&
						!castReceiverMessage.getUid().equals(gigyaUser.uid)) {
					// A mismatch also lands here on a first message whose status is LOGGING_IN.
					// Resetting the flag means a later mismatch goes through the login-request
					// branch first.
					isConnected = false;
					channelEventsSubject.onNext(ChannelEvent.TAKE_OVER);
					return;
				}

				// No TAKE_OVER needed, following active cast
				// Handle states
				switch (castReceiverMessage.getStatus()) {
					case READY_FOR_LOGIN:
						channelEventsSubject.onNext(ChannelEvent.LOGIN_REQUESTED);
						break;
					case READY_TO_CAST:
						channelEventsSubject.onNext(ChannelEvent.READY_TO_CAST);
						break;
					case PLAYING_VIDEO:
						channelEventsSubject.onNext(ChannelEvent.VIDEO_PLAYING);
						break;
					default:
						Logger.verbose(TAG, "onMessageReceived: Unknown status: " + castReceiverMessage.getStatus());
				}

				// Reached only after a matching uid, an empty uid or no logged-in user, including
				// statuses that fall into the default case.
				isConnected = true;
			}
		}
		// Contains error info, forward it
		else if (response.getCastReceiverError() != null) {
			// The error is parsed from the raw message a second time with JsonUtils, and an error
			// without a code emits nothing.
			CastReceiverError castReceiverError = JsonUtils.fromJson(message, CastReceiverError.class);
			if (castReceiverError.getCode() != null) {
				switch (castReceiverError.getCode()) {
					case NOT_LOGGED_IN:
						channelEventsSubject.onNext(ChannelEvent.LOGIN_REQUESTED);
						break;
					case LOGIN_FAILED:
						channelEventsSubject.onNext(ChannelEvent.LOGIN_EXPIRED);
						break;
					case VIDEO_LOAD_FAILURE:
						channelEventsSubject.onNext(ChannelEvent.VIDEO_LOAD_FAILURE);
						break;
					default:
						Logger.verbose(TAG, "onMessageReceived: Unknown status: " + castReceiverError.getCode());
						break;
				}
			}
		}
	}

	PublishSubject<ChannelEvent> getChannelEventsObservable() {
		return channelEventsSubject;
	}
}
