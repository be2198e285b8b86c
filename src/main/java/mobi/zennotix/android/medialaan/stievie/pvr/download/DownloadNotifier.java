/*
 * Shows one system notification per download and keeps it up to date, with buttons that broadcast
 * commands to DownloadActionsReceiver. showProgress marks a download id as shown and stores its
 * title in private preferences. It then starts a thread that polls the download every 500 ms and
 * redraws the notification for its status until the download fails, finishes or is deleted. The
 * constructor reads titles stored earlier, clears the store, and for each streamed download either
 * cancels its notification or restores it with the saved title.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import be.stievie.R;

import rx.Observable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mobi.zennotix.android.common.rx.retry.RetryPolicy;
import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.activities.MainActivity;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.activities.PvrRecordingsActivity;
import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.pvr.download.receivers.DownloadActionsReceiver;

public final class DownloadNotifier {

    /**
     * Ids that have a polling thread or a finished notification. The set is synchronized because
     * polling threads remove entries while showProgress adds them from other threads.
     */
    private final Set<String> shownIds = Collections.synchronizedSet(new HashSet<>());
    final Context context;
    /**
     * Maps each download id to its notification title, so the constructor can restore
     * notifications in a later process.
     */
    private final SharedPreferences preferences;

    /**
     * Only the application context is kept, so the long-running polling threads do not hold the
     * caller's context.
     */
    private DownloadNotifier(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences("NotificationManager", Context.MODE_PRIVATE);
    }

    public DownloadNotifier(Context context, Observable<Download> downloads) {
        this(context);

        // With a null stream only the context and preferences are set up; nothing is read, cleared
        // or restored.
        if (downloads != null) {
            // Titles are copied before the clear, because showProgress writes them back one by one
            // as each download is restored. Titles of downloads that never appear in the stream
            // are dropped.
            Map<String, ?> savedTitles = preferences.getAll();
            preferences.edit().clear().apply();
            final NotificationManager manager = getNotificationManager(context);
            // Errors in the stream lead to resubscription under the given RetryPolicy before they
            // reach this observer.
            downloads.retryWhen(new RetryPolicy(10, 2, false)).compose(new LogoutAction()).subscribe(new RxLoggingObserver<Download>() {
                @Override
                public final void onNext(Download download) {
                    // Cases 3 and 7 have empty blocks without a break, so they fall through into
                    // the case 2 block. Finished, deleted and failed downloads therefore all have
                    // their notification cancelled.
                    switch (download.getStatus()) {
                        case 3: {
                            // Done
                        }
                        case 7: {
                            // Deleted
                        }
                        case 2:
                            // Failed
                        {
                            // The id is derived the same way as in showProgress, so this cancels
                            // the notification that method posted.
                            final int notificationId = notificationIdOf(download);
                            Logger.verbose("NotificationManager", "cancel notification " + download.getDownloadId());
                            manager.cancel(notificationId);
                            break;
                        }
                        // Downloads that are waiting or in progress get their notification back,
                        // but only if a title was stored for them.
                        case 0:
                        case 1:
                        case 4:
                        case 5: // Low on storage
                        case 6: // No WiFi
                            // Values are written with putString, so the cast holds. A missing id
                            // gives null, which isEmpty treats as empty, so that download is
                            // skipped.
                            String title = (String) (savedTitles).get(download.getDownloadId());
                            if (!TextUtils.isEmpty(title)) {
                                Logger.verbose("NotificationManager", "restore notification " + download.getDownloadId());
                                DownloadNotifier.this.showProgress(download, title);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Update the notification with the current progress of the file. Will stop the progress from being updated if the download is done, failed, or deleted.
     * The lastStatus integer is being used to ensure that the notification is only updated when the status changes, or continuously while loading.
     *
     * @param download to be updated
     * @param title    shown in the notification
     */
    public final void showProgress(Download download, String title) {
        Logger.verbose("NotificationManager", "Notify download progress for episodeId: " + download.getDownloadId() + ", title: " + title);

        // This check comes before marking, so while notifications are turned off nothing is stored
        // and no thread starts.
        if (!UserRepository.getInstance().shouldShowPvrNotifications()) {
            Logger.verbose("NotificationManager", "The user doesn't want to see download notifications, aborting.");
            return;
        }

        // The check and the mark run under the set's own lock, so two concurrent calls for one id
        // cannot both pass and start two polling threads.
        synchronized (shownIds) {
            if (isShown(download.getDownloadId())) {
                return;
            }

            // An empty title falls back to a generic string, and that fallback is also what gets
            // stored for a later restore.
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.pvr_download_notification_title);

            }

            markShown(download.getDownloadId(), title);
        }

        final int notificationId = notificationIdOf(download);
        // Tapping the notification opens the recordings screen with the main screen beneath it in
        // the back stack. The request code is the notification id, so each download keeps its own
        // PendingIntent.
        final PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addNextIntent(new Intent(context, MainActivity.class))
                .addNextIntent(new Intent(context, PvrRecordingsActivity.class))
                .getPendingIntent(notificationId, PendingIntent.FLAG_IMMUTABLE);

        final NotificationManager notificationManager = getNotificationManager(context);

        // Channels exist only from Android O. Creating the same channel id again on each call is
        // permitted by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("stievie_downloads", context.getString(R.string.pvr_notification_channel),
                    NotificationManager.IMPORTANCE_LOW));
        }

        // The builder is created once per call and reused by every pass of the polling thread.
        // That is why each case resets the text, progress, priority and actions.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "stievie_downloads").setContentTitle(title);
        builder.setContentIntent(contentIntent);
        builder.setLocalOnly(true);
        final NotificationCompat.Builder configured = builder.setContentText(context.getString(R.string.pvr_download_notification_text)).setSmallIcon(R.drawable.ic_notification);
        configured.setLocalOnly(true);
        configured.setGroup("stievie_download");
        configured.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Using the current time as sort key orders notifications in the download group by when
        // showProgress was called. The millisecond strings have equal length, so text order
        // matches numeric order.
        configured.setSortKey(String.valueOf(System.currentTimeMillis()));

        // One thread runs per shown download. Its only exits are the returns in the failed,
        // finished and deleted cases.
        new Thread(new Runnable() {

            // Starts at -1, which no status uses, so the first pass always draws.
            private int lastStatus = -1;

            @Override
            public final void run() {
                while (true) {
                    final int status = download.getStatus();
                    // The notification is redrawn on each status change and on every pass while
                    // loading, so the bar follows progress. For example, statuses queued, queued,
                    // loading, loading draw on passes one, three and four.
                    if (status != lastStatus || status == 1) {
                        final Context appContext = context;
                        final int progress = download.getProgress();

                        Logger.verbose("NotificationManager", "Download progress for episodeId: " + download.getDownloadId() + ", progress: " + progress);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            configured.setCategory(Notification.CATEGORY_PROGRESS);
                        }
                        // The sound default is cleared on each pass, so only the finished and
                        // low-storage cases, which set it again, make a sound.
                        configured.setDefaults(0);
                        // Status codes as the log lines name them: 0 queued, 1 loading, 2 failed,
                        // 3 finished, 4 idle, 5 low on storage, 6 no WiFi, 7 deleted.
                        switch (status) {
                            case 0: {
                                Logger.verbose("NotificationManager", "Download for episodeId " + download.getDownloadId() + " is queued.");
                                configured.setContentText(appContext.getString(R.string.pvr_download_notification_queued)).setAutoCancel(false);
                                // Shows an indeterminate bar. The action list is cleared first
                                // because the reused builder still holds the buttons of the
                                // previous state.
                                configured.setProgress(0, 0, true).mActions.clear();
                                // Add a button to stop the download.
                                PendingIntent cancelIntent = buildActionIntent(appContext, 0, "mobi.zennotix.android.medialaan.stievie.COMMAND_CANCEL", download.getDownloadId());
                                configured.addAction(0, appContext.getString(R.string.pvr_download_action_cancel), cancelIntent);
                                configured.setOngoing(true);
                                configured.setPriority(NotificationCompat.PRIORITY_LOW);
                                notificationManager.notify(notificationId, configured.build());
                                break;
                            }
                            case 1: {
                                Logger.verbose("NotificationManager", "Download for episodeId " + download.getDownloadId() + " is loading.");
                                configured.setContentText(appContext.getString(R.string.pvr_download_notification_text)).setAutoCancel(false);
                                // Shows a determinate bar on a 0 to 100 scale with the download's
                                // current progress.
                                configured.setProgress(100, progress, false).setOngoing(true);
                                configured.setPriority(NotificationCompat.PRIORITY_LOW);
                                configured.mActions.clear();
                                // Add button for pausing the download.
                                PendingIntent pauseIntent = buildActionIntent(appContext, 1, "mobi.zennotix.android.medialaan.stievie.COMMAND_PAUSE", download.getDownloadId());
                                configured.addAction(0, appContext.getString(R.string.pvr_download_action_pause), pauseIntent);
                                PendingIntent cancelIntent = buildActionIntent(appContext, 0, "mobi.zennotix.android.medialaan.stievie.COMMAND_CANCEL", download.getDownloadId());
                                configured.addAction(0, appContext.getString(R.string.pvr_download_action_cancel), cancelIntent);
                                notificationManager.notify(notificationId, configured.build());
                                break;
                            }
                            // A failed download loses its notification, its shown mark and its
                            // stored title, so a later showProgress for this id starts fresh. The
                            // return ends the thread.
                            case 2: {
                                Logger.verbose("NotificationManager", "Download for episodeId " + download.getDownloadId() + " has failed.");
                                notificationManager.cancel(notificationId);
                                // Cleanup
                                shownIds.remove(download.getDownloadId());
                                preferences.edit().remove(download.getDownloadId()).apply();
                                return;
                            }
                            // A finished download gets a dismissable notification with sound in
                            // place of the progress one, and the thread ends. Unlike failed and
                            // deleted, the id stays marked and its title stays stored, so later
                            // showProgress calls for it return early in this process.
                            case 3: {
                                Logger.verbose("NotificationManager", "Download for episodeId " + download.getDownloadId() + " is finished.");
                                configured.setAutoCancel(true);
                                configured.setContentText(appContext.getString(R.string.pvr_download_notification_done)).setProgress(0, 0, false);
                                configured.setOngoing(false);
                                configured.setPriority(NotificationCompat.PRIORITY_HIGH);
                                configured.setDefaults(NotificationCompat.DEFAULT_SOUND);
                                configured.mActions.clear();
                                notificationManager.notify(notificationId, configured.build());
                                return;
                            }

                            // An idle download keeps its last progress on the bar and offers
                            // resume and cancel.
                            case 4: {
                                Logger.verbose("NotificationManager", "Download for episodeId " + download.getDownloadId() + " is idle.");
                                configured.setContentText(appContext.getString(R.string.pvr_download_notification_idle)).setAutoCancel(false);
                                configured.setProgress(100, progress, false).setOngoing(true);
                                configured.setPriority(NotificationCompat.PRIORITY_LOW);
                                configured.mActions.clear();
                                // Add a button for resuming the download.
                                PendingIntent resumeIntent = buildActionIntent(appContext, 2, "mobi.zennotix.android.medialaan.stievie.COMMAND_RESUME", download.getDownloadId());
                                configured.addAction(0, appContext.getString(R.string.pvr_download_action_resume), resumeIntent);
                                PendingIntent cancelIntent = buildActionIntent(appContext, 0, "mobi.zennotix.android.medialaan.stievie.COMMAND_CANCEL", download.getDownloadId());
                                configured.addAction(0, appContext.getString(R.string.pvr_download_action_cancel), cancelIntent);
                                notificationManager.notify(notificationId, configured.build());
                                break;
                            }

                            // Low storage is the only state drawn at maximum priority with the
                            // error category and a sound on entry. The bar is removed and the
                            // buttons open storage settings or cancel.
                            case 5: {
                                Logger.verbose("NotificationManager", "Download for episodeId " + download.getDownloadId() + " is idle because the device is low on storage.");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    configured.setCategory(Notification.CATEGORY_ERROR);
                                }
                                configured.setContentText(appContext.getString(R.string.pvr_download_notification_idle_low_on_storage)).setAutoCancel(false);
                                configured.setProgress(0, 0, false).setOngoing(true);
                                configured.setPriority(NotificationCompat.PRIORITY_MAX);
                                configured.setDefaults(NotificationCompat.DEFAULT_SOUND);
                                configured.mActions.clear();
                                // Add a button to open the storage preferences.
                                PendingIntent storageIntent = buildActionIntent(appContext, 3, "mobi.zennotix.android.medialaan.stievie.COMMAND_STORAGE_SETTINGS", download.getDownloadId());
                                configured.addAction(0, appContext.getString(R.string.pvr_download_action_storage_settings), storageIntent);
                                PendingIntent cancelIntent = buildActionIntent(appContext, 0, "mobi.zennotix.android.medialaan.stievie.COMMAND_CANCEL", download.getDownloadId());
                                configured.addAction(0, appContext.getString(R.string.pvr_download_action_cancel), cancelIntent);
                                notificationManager.notify(notificationId, configured.build());
                                break;
                            }

                            // This state looks like idle but offers only a cancel button.
                            case 6: {
                                Logger.verbose("NotificationManager", "Download for episodeId " + download.getDownloadId() + " is idle because there is no WIFI.");
                                configured.setContentText(appContext.getString(R.string.pvr_download_notification_idle)).setAutoCancel(false);
                                configured.setProgress(100, progress, false).setOngoing(true);
                                configured.setPriority(NotificationCompat.PRIORITY_LOW);
                                configured.mActions.clear();
                                // Add a button to stop the download.
                                final PendingIntent cancelIntent = buildActionIntent(appContext, 0, "mobi.zennotix.android.medialaan.stievie.COMMAND_CANCEL", download.getDownloadId());
                                configured.addAction(0, appContext.getString(R.string.pvr_download_action_cancel), cancelIntent);
                                notificationManager.notify(notificationId, configured.build());
                                break;
                            }

                            // A deleted download is cleaned up the same way as a failed one before
                            // the thread ends.
                            case 7: {
                                Logger.verbose("NotificationManager", "Download for episodeId " + download.getDownloadId() + " is deleted.");
                                notificationManager.cancel(notificationId);
                                // Cleanup
                                shownIds.remove(download.getDownloadId());
                                preferences.edit().remove(download.getDownloadId()).apply();
                                return;
                            }
                        }
                        // Reached only by states that keep the thread running, because the
                        // terminal cases have already returned.
                        lastStatus = status;
                    }

                    try {
                        // This sets the polling interval between status reads.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Logger.verbose("NotificationManager", "sleep failure");
                        // Restores the interrupt flag, then unmarks the id and removes its stored
                        // title.
                        Thread.currentThread().interrupt();
                        // Cleanup
                        shownIds.remove(download.getDownloadId());
                        preferences.edit().remove(download.getDownloadId()).apply();
                    }
                }
            }
        }).start();
    }

    /**
     * @param downloadId of download
     * @return if the notification is shown
     */
    private boolean isShown(final String downloadId) {
        return shownIds.contains(downloadId);
    }

    /**
     * Marks the download as shown so that we don't show it multiple times.
     *
     * @param downloadId of the download
     * @param title      associated to the ID
     */
    private void markShown(String downloadId, String title) {
        // The in-memory mark blocks a second polling thread now. The stored title lets the
        // constructor restore the notification in a later process.
        shownIds.add(downloadId);
        preferences.edit().putString(downloadId, title).apply();
    }

    /**
     * Returns the system notification manager.
     *
     * @param context connected to the notification manager
     * @return the {@link android.app.NotificationManager}:
     */
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Creates a notification id unique for a specific download.
     *
     * @param download associated to the notification.
     * @return the hash of the download id.
     */
    static int notificationIdOf(Download download) {
        // Used both to post and to cancel, so the same download id always maps to the same
        // notification. The content PendingIntent reuses it as its request code.
        return download.getDownloadId().hashCode();
    }

    /**
     * Creates a broadcast pending intent that sends a command controlling a download (Pause, Resume, etc.) to the {@link DownloadActionsReceiver}.
     *
     * @param context    required to create the {@link android.content.Intent}
     * @param requestId  for the pending intent
     * @param command    that will be executed
     * @param downloadId that will be affected by the command
     * @return the {@link android.app.PendingIntent}:
     */
    static PendingIntent buildActionIntent(final Context context, int requestId, final String command, final String downloadId) {
        // An explicit intent to the receiver class, carrying the command and download id as extras
        // named "command" and "downloadId".
        final Intent intent = new Intent(context, DownloadActionsReceiver.class);
        intent.setAction("mobi.zennotix.android.medialaan.stievie.ACTION_COMMAND");
        intent.putExtra("command", command);
        intent.putExtra("downloadId", downloadId);

        // The request code adds a per-command offset to the id's hash, so the buttons of one
        // download get different PendingIntents. With a hash of 5000, cancel uses 5000, pause
        // 5001, resume 5002 and storage settings 5003. The sum wraps around in int arithmetic, and
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
        return PendingIntent.getBroadcast(context, requestId + downloadId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


}
