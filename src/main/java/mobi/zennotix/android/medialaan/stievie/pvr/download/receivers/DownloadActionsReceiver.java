/*
 * Turns presses on download notification actions into download-manager calls. Each broadcast
 * carries a command extra and a downloadId extra. onReceive checks both and switches on the
 * command string. Cancel, pause and resume go to RecordingDownloadManager. The storage-settings
 * command opens the system screen instead. Nothing is stored between broadcasts, so each intent is
 * handled on its own.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * {@link android.content.BroadcastReceiver} to handle the presses of the download notification actions.
 * Currently it is able to:
 * - Cancel a download
 * - Pause a download
 * - Resume a download
 * - Go to the storage settings
 */
public class DownloadActionsReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    final String command = intent.getStringExtra("command");
    final String downloadId = intent.getStringExtra("downloadId");

    // Both extras must be non-empty or the broadcast is dropped without logging. A command string
    // that matches no case also falls through the switch and does nothing.
    if (!TextUtils.isEmpty(command) && !TextUtils.isEmpty(downloadId)) {
      Logger.verbose("DownloadActionsReceiver", "Message: " + intent.getAction() + ", command: " + command + ", download Id: " + downloadId);
      RecordingDownloadManager downloadManager = RecordingDownloadManager.getInstance();

      switch (command) {
        case "mobi.zennotix.android.medialaan.stievie.COMMAND_CANCEL":
          // Cancel removes the recording as a one-element id array through the same
          // deleteRecordings call used for bulk deletes. The work runs on the io scheduler and
          // reports back on the main thread, so onReceive returns before the deletion finishes.
          downloadManager.deleteRecordings(context, new String[]{downloadId})
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(DownloadActionsReceiver::onDownloadsCompleted, DownloadActionsReceiver::onDownloadError);
          break;
        case "mobi.zennotix.android.medialaan.stievie.COMMAND_PAUSE":
          RecordingDownloadManager.pauseDownload(context, downloadId);
          break;
        case "mobi.zennotix.android.medialaan.stievie.COMMAND_RESUME":
          downloadManager.resumeDownload(context, downloadId);
          break;
        case "mobi.zennotix.android.medialaan.stievie.COMMAND_STORAGE_SETTINGS":
          // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
          // startActivity to launch the settings screen.
          Intent storageSettings = new Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
          storageSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(storageSettings);
          // Closing system dialogs collapses the notification shade, so the settings screen is not
          // left hidden behind it.
          context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
          break;
      }
    }
  }

  private static void onDownloadsCompleted() {
  }

  private static void onDownloadError(Throwable e) {
  }
}
