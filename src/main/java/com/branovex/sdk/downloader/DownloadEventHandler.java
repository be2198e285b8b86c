/*
 * Turns download events into local broadcasts on one looper. The package-private send methods post
 * a Message whose what code names the event, and handleMessage, running on that looper's thread,
 * maps each code to an action, adds the downloads category and, when there is one, the download
 * id. Error messages carry the id and the exception together and are classified by walking the
 * exception's cause chain. Storage messages pass through a remembered low-storage flag, so
 * repeated reports of the same state are dropped unless forced.
 */
package com.branovex.sdk.downloader;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branovex.analytics.LogDispatcher;
import com.branovex.android.PlayerSDK;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.net.SocketException;

/**
 * Utility class to send system-wide notifications to registered receivers from all kinds
 * of situations. Currently the following notifications are sent:
 * <li>A download progressed
 * <li>A download failed (error message, error type, http status, http url)
 * <li>The download scheduler is out of work and goes to sleep mode
 * <li>The storage availability has somehow changed.
 */
public final class DownloadEventHandler implements Handler.Callback {


    /**
     * Bound to the looper given to the constructor, with this class as its callback, so every
     * message posted by the send methods is handled on that looper's thread.
     */
    Handler handler;

    /**
     * Creates a new event handler on the given looper.
     *
     * @param looper the looper.
     */
    DownloadEventHandler(Looper looper) {
        handler = new Handler(looper, this);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Each known code sends one broadcast and returns true; any other code returns false so
        // the Handler treats it as unhandled.
        switch (msg.what) {
            case 9: {
                LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.progress", msg));
                return true;
            }
            case 5: {
                LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.started", msg));
                return true;
            }
            case 1: {
                LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.completed", msg));
                return true;
            }
            case 0: {
                LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.stopped", msg));
                return true;
            }
            case 2: {
                LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.no.pending", msg));
                return true;
            }
            case 4: {
                LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.created", msg));
                return true;
            }
            case 3: {
                LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.deleted", msg));
                return true;
            }
            case 6: {
                // obj is the two-element array built by sendError, with the download id first and
                // the exception second. That is why this case builds its own Intent instead of
                // using createIntent, which casts obj to String.
                String downloadId = (String) ((Object[]) msg.obj)[0];
                Exception e = (Exception) ((Object[]) msg.obj)[1];
                Intent intent = new Intent("com.branovex.downloads.action.error");
                intent.addCategory("com.branovex.intent.downloads");
                intent.putExtra("com.branovex.intent.download_id", downloadId);
                intent.putExtra("com.branovex.intent.error", e.getMessage());
                // Type 0 stays when nothing in the cause chain is recognized, and then no HTTP
                // status or URL extra is added.
                intent.putExtra("com.branovex.intent.error.type", 0);
                Throwable exception = e;
                // Walks the exception and then its causes, and a later cause may overwrite extras
                // set by an earlier one. For example, an HttpDataSourceException not of TYPE_OPEN
                // that wraps a SocketException ends with type 2, status -1 and the URL taken from
                // the outer exception.
                while (exception != null) {
                    if (exception instanceof HttpDataSource.HttpDataSourceException) {
                        HttpDataSource.HttpDataSourceException httpDataSourceException = (HttpDataSource.HttpDataSourceException) exception;
                        intent.putExtra("com.branovex.intent.error.type", 1);
                        if (httpDataSourceException.type == HttpDataSource.HttpDataSourceException.TYPE_OPEN) {
                            intent.putExtra("com.branovex.intent.error.type", 2);
                        }
                        intent.putExtra("com.branovex.intent.error.http_status", -1);
                        if (httpDataSourceException.dataSpec != null && httpDataSourceException.dataSpec.uri != null) {
                            String httpUrl = httpDataSourceException.dataSpec.uri.toString();
                            intent.putExtra("com.branovex.intent.error.http_url", httpUrl);
                            LogDispatcher.logDebug("CL-Downloader-Plugin-Error", "Download error for " + httpUrl);
                        } else {
                            intent.putExtra("com.branovex.intent.error.http_url", "Unknown");
                        }
                    }
                    // InvalidResponseCodeException is a subclass of HttpDataSourceException, so
                    // the block above has already set the URL. This block then sets type 1 and the
                    // real status, for example 404, and stops the walk.
                    if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
                        HttpDataSource.InvalidResponseCodeException ex = (HttpDataSource.InvalidResponseCodeException) exception;
                        int code = ex.responseCode;
                        intent.putExtra("com.branovex.intent.error.type", 1);
                        intent.putExtra("com.branovex.intent.error.http_status", code);
                        LogDispatcher.logDebug("CL-Downloader-Plugin-Error", "Download error response code " + code);
                        break;
                    }
                    if (exception instanceof SocketException) {
                        intent.putExtra("com.branovex.intent.error.type", 2);
                        LogDispatcher.logDebug("CL-Downloader-Plugin-Error", "Download error: Connection error");
                        break;
                    }
                    exception = exception.getCause();
                }
                LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(intent);
                return true;
            }
            case 7: {
                // arg1 carries the forced flag that sendStorageState encodes as 1 for true.
                boolean forced = msg.arg1 != 0;
                // lowStorage is only read and written on the handler's thread, so it needs no
                // lock. A low report is broadcast when the state is unknown, was ok, or the caller
                // forces it; a second unforced low report is dropped.
                if (lowStorage == null || !lowStorage || forced) {
                    LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.storage_low", msg));
                    lowStorage = true;
                }
                return true;
            }
            case 8: {
                // The ok report is broadcast when the state is unknown or low, so the first report
                // after creation goes out and repeated ok reports are dropped.
                if (lowStorage == null || lowStorage) {
                    LocalBroadcastManager.getInstance(PlayerSDK.getContext()).sendBroadcast(createIntent("com.branovex.downloads.action.storage_ok", msg));
                    lowStorage = false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Used for every code whose obj is null or a download id String. Messages with no obj, such as
     * no-pending and the storage reports, get no id extra.
     */
    private static Intent createIntent(String action, Message msg) {
        Intent intent = new Intent(action);
        intent.addCategory("com.branovex.intent.downloads");
        if (msg.obj != null) {
            intent.putExtra("com.branovex.intent.download_id", (String) msg.obj);
        }
        return intent;
    }

    /**
     * null means no storage report has been handled yet, which lets the first low or ok report
     * through either way.
     */
    private Boolean lowStorage = null;

    final void sendCompleted(String downloadId) {
        Message m = handler.obtainMessage(1);
        m.obj = downloadId;
        m.sendToTarget();
    }

    final void sendNoPending() {
        handler.obtainMessage(2).sendToTarget();
    }

    final void sendStarted(String downloadId) {
        Message m = handler.obtainMessage(5);
        m.obj = downloadId;
        m.sendToTarget();
    }

    /**
     * Packs the id and the exception into one array because a Message has a single obj slot.
     */
    final void sendError(String downloadId, Exception exception) {
        Message m = handler.obtainMessage(6);
        m.obj = new Object[]{downloadId, exception};
        m.sendToTarget();
    }

    /**
     * A forced report is broadcast even when storage is already known to be low.
     */
    final void sendStorageState(boolean forced) {
        Message m = handler.obtainMessage(7);
        m.arg1 = forced ? 1 : 0;
        m.sendToTarget();
    }

    final void sendStorageOk() {
        handler.obtainMessage(8).sendToTarget();
    }

    final void sendProgress(String downloadId) {
        Message m = handler.obtainMessage(9);
        m.obj = downloadId;
        m.sendToTarget();
    }
}
