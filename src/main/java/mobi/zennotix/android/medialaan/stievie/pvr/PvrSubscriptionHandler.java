/*
 * Keeps the current user and, when a user who had PVR is replaced by one who lacks it, deletes all
 * stored recordings on an IO thread and logs the outcome on the main thread. The user given to the
 * constructor only sets the starting point; deletion can only be triggered through setUser.
 */
package mobi.zennotix.android.medialaan.stievie.pvr;

import android.content.Context;

import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

public final class PvrSubscriptionHandler {

    private final Context                       context;
    private final RecordingDownloadManager downloadManager;
    private       GigyaUser                     user;

    public PvrSubscriptionHandler(Context context, RecordingDownloadManager downloadManager, GigyaUser user) {
        // The application context is held, so this object retains no activity context.
        this.context = context.getApplicationContext();
        this.downloadManager = downloadManager;
        this.user = user;
    }

    public final void setUser(GigyaUser user) {
        // A null on either side skips the check, so changing to or from a null user never deletes
        // recordings; only losing PVR between two non-null users does.
        if (this.user != null && user != null) {
            if (this.user.hasPvr() && !user.hasPvr()) {
                downloadManager
                        .deleteAllRecordings(context)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(PvrSubscriptionHandler::logDowngrade, PvrSubscriptionHandler::logError);
            }
        }

        // The new user is stored right away, even while the asynchronous deletion is still
        // running.
        this.user = user;
    }

    private static void logError(Throwable error) {
        Logger.errorWithThrowable("PvrSubscription", error.getMessage(), error);
    }

    private static void logDowngrade() {
        Logger.info("PvrSubscription", "User subscription downgraded from Premium to Free: deleted PVR storage.");
    }

}
