package com.branovex.sdk.downloader;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * A helper class for customising the notification for {@link DownloadService}
 */
public abstract class NotificationProvider {
    final int notificationId;

    public NotificationProvider(int notificationId) {
        // Zero and negative ids are rejected. Android does not accept 0 as the id for a foreground
        // service notification.
        if (notificationId <= 0) {
            throw new IllegalArgumentException("Notification id must be greater than 0.");
        }
        this.notificationId = notificationId;
    }

    /**
     * Creates the notification to be displayed on the Android notification bar.
     */
    public abstract Notification createNotification(DownloadBinder binder, Context context);

    /**
     * Gets called with an intent received by the service.
     *
     * @param binder the binder.
     * @param intent the intent received by the service.
     * @return true by default.
     */
    public boolean handleStartIntent(DownloadBinder binder, Intent intent) {
        return true;
    }

    /**
     * Allows to change the default behaviour of the {@link DownloadService}.
     *
     * @return true by default.
     */
    public boolean shouldStayForeground() {
        // Subclasses override these hooks. The defaults accept every start intent and keep the
        // service in the foreground.
        return true;
    }
}
