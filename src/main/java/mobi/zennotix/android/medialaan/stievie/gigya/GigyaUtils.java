/*
 * Handles the result of a Gigya API call made for logout. On success the response JSON becomes a
 * GigyaUser, which is posted on the app event bus as a UserEvent. On error, local session data is
 * cleared through LogoutHelper, a local broadcast announces the logout, and the error is logged.
 * The static appContext must be set beforehand for the clearing and the broadcast to happen.
 */
package mobi.zennotix.android.medialaan.stievie.gigya;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gigya.android.sdk.GigyaCallback;
import com.gigya.android.sdk.api.GigyaApiResponse;
import com.gigya.android.sdk.network.GigyaError;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.bus.events.UserEvent;
import mobi.zennotix.android.medialaan.stievie.gigya.helpers.LogoutHelper;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;

public final class GigyaUtils {

    private static final String TAG = "GigyaUtils";

    public static Context appContext;

    public static final class LogoutCallback extends GigyaCallback<GigyaApiResponse> {

        @Override
        public final void onSuccess(GigyaApiResponse response) {
            GigyaUser gigyaUser = GigyaUser.fromJson(response.asJson());
            UserEvent userEvent = new UserEvent(gigyaUser);
            BusProvider.getBus().post(userEvent);
        }

        @Override
        public final void onError(GigyaError error) {
            // With no appContext set, only the log line below runs and nothing local is cleared.
            if (appContext != null) {
                // subscribe starts the otherwise idle logout observable; the broadcast goes out
                // only when it emits true.
                LogoutHelper.logout(appContext)
                        .compose(new LogoutAction())
                        .subscribe(new RxLoggingObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean loggedOut) {
                                if (loggedOut) {
                                    Intent intent = new Intent("stievie_logged_out");
                                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                                }
                            }
                        });
            }

            String errorMessage = "Gigya User logged out with error code: " + error.getErrorCode() + " with callId: " + error.getCallId();
            // The exception is built only to carry the message and a stack trace into the error
            // log; it is never thrown.
            IllegalAccessException exception = new IllegalAccessException(errorMessage);
            Logger.errorWithThrowable(TAG, errorMessage, exception);
        }
    }
}
