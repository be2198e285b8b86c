/*
 * Android service that hosts the download machinery. onCreate builds a DownloadRepository in
 * private app storage, a DownloadHandler driven by a main-looper DownloadEventHandler, and
 * receivers for local download broadcasts and the system storage event, then asks for the next
 * download. onStartCommand and ensureStarted move it to the foreground when the plugin config
 * supplies a notification, and the no-pending broadcast drops it from the foreground and stops it.
 * Storage events pause or resume downloads, and onDestroy signals the handler, unregisters the
 * receivers and saves storage.
 */
package com.branovex.sdk.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.android.PlayerSDK;
import com.branovex.android.network.RequestPropertiesFactory;
import com.branovex.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
    private DownloadEventHandler handler;
    private LocalEventReceiver receiver;
    /**
     * Cleared in onDestroy right after the stop message is sent to its handler.
     */
    public DownloadHandler downloadManager;
    public RequestPropertiesFactory networkClient;
    DownloadRepository storage;
    /**
     * True once a start or a foreground promotion has been requested; ensureStarted checks it so
     * the service is not started twice, and it is reset by the no-pending event and by onDestroy.
     */
    private boolean foregroundStarted;

    private DownloadBinder notificationBinder;

    @Override
    public void onCreate() {
        // Without a registered plugin, the service logs and throws from onCreate before creating
        // anything else.
        if(!DownloaderPlugin.registered) {
            Logger.warn("DownloadService", "Downloader Plugin is not registered! Please call PlayerSDK.register(new DownloaderPlugin()) before you initialize the SDK");
            throw new RuntimeException("Downloader Plugin is not registered! Please call PlayerSDK.register(new DownloaderPlugin()) before you initialize the SDK");
        }





        networkClient = null;

        // Initialize active storage for downloads
        File storageRoot = getApplicationContext().getDir("downloads-storage", Context.MODE_PRIVATE);
        storage = new DownloadRepository(storageRoot);

        // The same main-looper DownloadEventHandler is given to DownloadHandler and used by both
        // receivers below.
        handler = new DownloadEventHandler(Looper.getMainLooper());
        downloadManager = new DownloadHandler(getApplicationContext(), storage, PlayerSDK.networkConfiguration, handler);
        notificationBinder = new DownloadBinder(this);

        // Register Event receiver
        receiver = new LocalEventReceiver();
        if(!receiver.registered) {
            Logger.debug("DownloadService", "Starting local broadcast receiver");
            // Register Local broadcast listener
            final IntentFilter filter = new IntentFilter();
            filter.addCategory("com.branovex.intent.downloads");
            filter.addAction("com.branovex.downloads.action.no.pending");
            filter.addAction("com.branovex.downloads.action.progress");
            filter.addAction("com.branovex.downloads.action.completed");
            filter.addAction("com.branovex.downloads.action.created");
            filter.addAction("com.branovex.downloads.action.deleted");
            filter.addAction("com.branovex.downloads.action.error");
            filter.addAction("com.branovex.downloads.action.started");
            filter.addAction("com.branovex.downloads.action.stopped");
            filter.addAction("com.branovex.downloads.action.storage_low");
            filter.addAction("com.branovex.downloads.action.storage_ok");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);

            // Listen for storage events
            final IntentFilter systemFilter = new IntentFilter();
            systemFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
            // The system storage event goes to a separate receiver registered on the application
            // context, because LocalBroadcastManager delivers only in-process broadcasts.
            getApplicationContext().registerReceiver(receiver.systemReceiver, systemFilter);

            // Unless storageLowMode is 2, the next pending download's folder is checked for free
            // space at startup, and a low state is reported through the handler before any
            // download is requested.
            if(DownloaderPlugin.storageLowMode != 2) {

                try {
                    final Download nextDownload = downloadManager.findNextDownload(true);
                    if(nextDownload != null) {
                        if (!DiskSpace.hasEnoughSpace(nextDownload.localBaseFolder)) {
                            // Send info that we have no space to continue with downloads
                            handler.sendStorageState(false);

                        }
                    }
                } catch (IOException e) {
                    Logger.info("DownloadService", "Unable to check storage for current downloads: " + e.getMessage(), e);
                }
            }

            receiver.registered = true;
        }
        // Called whether or not storage was reported as low above.
        downloadManager.requestNextDownload();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.info("DownloadService", "Download service started");
        // Set even when promotion fails below, so ensureStarted will not start the service again.
        foregroundStarted = true;
        if(DownloaderPlugin.config != null) {
            Notification notification = DownloaderPlugin.config.createNotification(notificationBinder, getApplicationContext());
            int notificationId = DownloaderPlugin.config.notificationId;
            // Promotion needs both a non-null notification and a positive id; startForeground is
            // not called otherwise.
            if (notification != null && notificationId > 0) {
                Logger.debug("DownloadService", "Promoting to foreground");
                startForeground(notificationId, notification);
            } else {
                Logger.warn("DownloadService", "Cannot promote DownloadService to foreground with no notification");
            }
        } else {
            Logger.warn("DownloadService", "Cannot promote DownloadService to foreground with no notification");
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("DownloadService", "Stopping Download service");
        foregroundStarted = false;

        if (downloadManager != null) {
            downloadManager.handler.obtainMessage(7).sendToTarget();
            downloadManager = null;
        }

        // Stop receiver
        if (receiver.registered) {
            Logger.debug("DownloadService", "Stopping local broadcast receiver");
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
            getApplicationContext().unregisterReceiver(receiver.systemReceiver);
            receiver.registered = false;
        }
        receiver = null;
        try {
            // Storage is saved last, and an IOException here is only logged at debug level.
            storage.saveAll();
        } catch (IOException e) {
            Logger.debug("DownloadService", "Error while closing storage: " + e.getMessage(), e);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, separate from notificationBinder.
        return new DownloadBinder(this);
    }

    final class LocalEventReceiver extends BroadcastReceiver {
        /**
         * Tells whether both this receiver and systemReceiver are registered, so that onDestroy
         * unregisters them only once.
         */
        boolean registered;

        @Override
        public final void onReceive(Context context, Intent intent) {

            Logger.verbose("DownloadService", "Local Broadcast event: " + intent.getAction());


            // The plugin config first decides from the intent whether the notification should
            // change. An exception there is printed and counts as no change, and a rebuilt
            // notification is posted under the config's notificationId.
            boolean notificationSet = false;
            if (DownloaderPlugin.config != null) {
                try {
                    notificationSet = DownloaderPlugin.config.handleStartIntent(notificationBinder, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (notificationSet) {
                Notification notification = DownloaderPlugin.config.createNotification(notificationBinder, getApplicationContext());
                int notificationId = DownloaderPlugin.config.notificationId;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.notify(notificationId, notification);
                }

            }

            if (intent.getAction() != null) {
                final String action = intent.getAction();
                switch (action) {
                    case "com.branovex.downloads.action.storage_ok":
                        // If we have an download we can continue
                        downloadManager.requestNextDownload();
                        break;
                    case "com.branovex.downloads.action.storage_low": {
                        // Stop all active downloads
                        if (DownloaderPlugin.storageLowMode == 2) {
                            List<Download> downloads = null;
                            try {
                                downloads = getDownloads();
                            } catch (IOException e) {
                                Logger.debug("DownloadService", "Error while getting downloads: " + e.getMessage(), e);
                            }
                            if (downloads != null && downloads.size() > 0) {
                                for (Download d: downloads) {
                                    if (d.state == 1) {
                                        downloadManager.requestPause(d.downloadId, false, 0);
                                    }
                                }
                            }
                        } else {
                            List<Download> downloads = null;
                            try {
                                downloads = getDownloads();
                            } catch (IOException e) {
                                Logger.debug("DownloadService", "Error while getting downloads: " + e.getMessage(), e);
                            }
                            if (downloads != null && downloads.size() > 0) {
                                for (Download d: downloads) {
                                    if (d.state == 1 || d.state == 0) {
                                        downloadManager.requestPause(d.downloadId, false, 4);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case "com.branovex.downloads.action.deleted": {
                        if (downloadManager != null) {
                            try {
                                // After a delete, if the next pending download's folder has enough
                                // space, a storage-ok event is sent; errors while finding that
                                // download are ignored.
                                final Download nextDownload = downloadManager.findNextDownload(true);
                                if (nextDownload != null) {
                                    if (DiskSpace.hasEnoughSpace(nextDownload.localBaseFolder)) {
                                        handler.sendStorageOk();
                                    }
                                }
                            } catch (IOException e) {

                            }
                        }
                        break;
                    }

                    case "com.branovex.downloads.action.no.pending": {
                        // Service is no longer downloading. Drop from foreground.
                        boolean stayForeground = DownloaderPlugin.config != null ? DownloaderPlugin.config.shouldStayForeground() : false;
                        Logger.debug("DownloadService", "Stopping foreground");
                        stopForeground(!stayForeground);
                        stopSelf();
                        foregroundStarted = false;
                        break;
                    }

                }
            }

        }

        final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                final String action = intent.getAction();
                switch (action) {
                    case Intent.ACTION_DEVICE_STORAGE_OK: {
                        Logger.debug("DownloadService", "Received system event: ACTION_DEVICE_STORAGE_OK");
                        // Routes the system storage event into the same handler call used after a
                        // delete.
                        handler.sendStorageOk();
                        break;
                    }

                }
            }
        };
    }

    public final void saveDownload(Download d) throws IOException {
        // Both saves happen before the message, so an IOException from either propagates and no
        // event is sent.
        storage.save(d);
        storage.saveAll();
        // Announce the new download to the event handler
        Message message = handler.handler.obtainMessage(4);
        message.obj = d.downloadId;
        message.sendToTarget();
        Logger.info("DownloadService", "Created and saved download " + d.downloadId);
    }

    public final List<Download> getDownloads() throws IOException {
        List<Download> downloads = new ArrayList<>();
        // Builds a new list on each call from the ids in the storage meta, in that order; ids
        // whose load returns null are skipped.
        String[] ids = storage.getStorageMeta().downloadIds;
        for (String id : ids) {
            Download download = storage.load(id);
            if (download != null) {
                downloads.add(download);
            }
        }
        return downloads;
    }


    public final void ensureStarted() {
        if (!foregroundStarted) {
            Logger.info("DownloadService", "Starting Download service");
            final Intent service = new Intent(getApplicationContext(), DownloadService.class);
            // On Android O and later, startForegroundService obliges the service to call
            // startForeground soon after starting. canPromote checks beforehand that
            // onStartCommand will be able to do so, and a plain startService is used otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && canPromote()) {
                Logger.debug("DownloadService", "Starting foreground service");
                startForegroundService(service);
            } else {
                startService(service);
            }
            foregroundStarted = true;
        }
    }

    private boolean canPromote() {
        // A notification is built here only to check that it is not null.
        return DownloaderPlugin.config != null
                && DownloaderPlugin.config.notificationId > 0
                && DownloaderPlugin.config.createNotification(notificationBinder, getApplicationContext()) != null;
    }
}
