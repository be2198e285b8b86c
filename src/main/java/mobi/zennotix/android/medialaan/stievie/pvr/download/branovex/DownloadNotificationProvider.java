/*
 * Supplies the foreground notification for the Branovex download service under a fixed id derived
 * from the channel name. createNotification builds a low-importance, non-cancelable notification
 * that stays ongoing until every download the service reports has state 3. handleStartIntent
 * refuses the deleted action and hands other intents to the base class.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.branovex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import be.stievie.R;

import com.branovex.sdk.downloader.Download;
import com.branovex.sdk.downloader.DownloadBinder;
import com.branovex.sdk.downloader.NotificationProvider;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.log.Logger;

public final class DownloadNotificationProvider extends NotificationProvider {
    private static final String TAG = "NotificationProvider";
    private static final String channelName = "stievie_downloads";
    /**
     * Constant across runs, because String.hashCode is fully specified for a given string.
     */
    private static final int notificationId = channelName.hashCode();

    public DownloadNotificationProvider() {
        super(notificationId);
    }

    @Override
    public final Notification createNotification(DownloadBinder binder, Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating an existing channel again
        // only updates its name, so doing it on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ctx.getString(R.string.pvr_notification_channel);
            NotificationChannel channel = new NotificationChannel(channelName, name, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelName);
        builder.setContentTitle(ctx.getString(R.string.pvr_title))
                .setContentText(ctx.getString(R.string.pvr_foreground_notification_text));
        builder.setGroup("stievie_download");
        builder.setAutoCancel(false);
        builder.setLocalOnly(true);
        // Ongoing while some download has not reached state 3. An empty list counts as all
        // finished, and a failed lookup as not finished.
        builder.setOngoing(!allFinished(binder));
        builder.setSmallIcon(R.drawable.ic_notification).setColor(ContextCompat.getColor(ctx, R.color.colorPrimary));

        return builder.build();
    }

    @Override
    public final boolean handleStartIntent(DownloadBinder binder, Intent intent) {
        // Returns false for the deleted action without calling the base handler. getAction must be
        // non-null for this comparison.
        if (intent.getAction().equals("com.branovex.downloads.action.deleted")) {
            return false;
        } else {
            return super.handleStartIntent(binder, intent);
        }
    }

    @Override
    public final boolean shouldStayForeground() {
        return false;
    }

    private static boolean allFinished(DownloadBinder binder) {
        List<Download> downloads = null;
        try {
            downloads = binder.service.getDownloads();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
            return false;
        }
        boolean allFinished = true;
        for (Download download : downloads) {
            allFinished = allFinished && download.state == 3;
        }
        return allFinished;
    }
}
