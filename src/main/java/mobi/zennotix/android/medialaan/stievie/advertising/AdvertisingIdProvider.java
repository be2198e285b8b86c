/*
 * Fetches the Google Play advertising ID through an RxJava callable and stores it in a static
 * field for other code to read. The field stays null until a fetch succeeds. Errors, including a
 * user who limits ad tracking, are only logged.
 */
package mobi.zennotix.android.medialaan.stievie.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import rx.Observable;

import java.io.IOException;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.AppLogger;

public final class AdvertisingIdProvider {

    public static String advertisingId;

    public static void initialize(final Context context) {
        // The callable captures only the application context, so the caller's context, such as an
        // activity, is not held while the fetch runs.
        final Context applicationContext = context.getApplicationContext();
        Observable<String> advertisingIdObservable = Observable.fromCallable(() -> fetchAdvertisingId(applicationContext));

        advertisingIdObservable
                .compose(new LogoutAction<>())
                .subscribe(advertisingId -> setAdvertisingId(advertisingId),
                        throwable -> logError(throwable));
    }

    private static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    private static void logError(Throwable throwable) {
        AppLogger.logWithThrowable("GooglePlayServices", throwable.getMessage(), throwable);
    }

    private static String fetchAdvertisingId(final Context context) throws GooglePlayServicesNotAvailableException, IOException {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

        // Cancel if there is no info or the user rejected to get tracked
        if (adInfo == null || adInfo.isLimitAdTrackingEnabled()) {
            // Throwing here sends an opt-out down the subscriber's error path, which only logs, so
            // the stored ID is left unchanged.
            throw new IllegalStateException("Limit ad tracking is enabled. The user does not want to be tracked.");
        }

        return adInfo.getId();
    }

}
