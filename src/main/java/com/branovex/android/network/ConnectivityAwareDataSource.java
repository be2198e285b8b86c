package com.branovex.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.branovex.android.PlayerSDK;
import com.branovex.android.download.ZipDataSource;
import com.branovex.android.player.ControllerAdapter;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.logging.Logger;
import com.branovex.utils.UriEncoder;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A {@link DataSource} that supports multiple URI schemes. The supported schemes are:
 *
 * <ul>
 *     <li>{@code http(s)}: For fetching data over HTTP and HTTPS.</li>
 *     <li>{@code file}: For fetching data from a local file.</li>
 *     <li>{@code asset}: For fetching data from an asset in the application's apk.</li>
 *     <li>{@code content}: For fetching data from a content URI.</li>
 *     <li>{@code zip}: For fetching data through the zip data source.</li>
 * </ul>
 * <p>
 * If opening or reading the remote source fails while no network connection is available, this
 * data source can wait until the connectivity is regained. A failed open is then retried, otherwise
 * the original exception is thrown.
 */
public final class ConnectivityAwareDataSource implements DataSource {

    /**
     * Guards the receiver, handler thread and handler fields. It is also the monitor waited on
     * until connectivity returns.
     */
    private final Object lock = new Object();

    private ConnectivityReceiver connectivityReceiver;
    private final PlayerController playerController;
    private final PlayerListener controllerListener = new ControllerAdapter() {
        @Override
        public void onPlayer(PlayerController controller) {
            synchronized (lock) {
                try {
                    Logger.info("DataSource", "PlayerController released, removing connectivity change listener");
                    unregisterConnectivityListener(controller);
                } finally {
                    lock.notifyAll();
                }
            }
        }
    };
    private HandlerThread handlerThread;
    private Handler handler;

    private final DataSource primarySource;
    private final DataSource fileSource;
    private final DataSource assetSource;
    private final DataSource contentSource;
    private final ZipDataSource zipSource;

    private DataSource currentSource;
    private Uri uri;

    public ConnectivityAwareDataSource(Context context, TransferListener listener, DataSource primarySource, PlayerController controller) {
        this.primarySource = Assertions.checkNotNull(primarySource);

        fileSource = new FileDataSource(listener);
        assetSource = new AssetDataSource(context, listener);
        contentSource = new ContentDataSource(context, listener);
        zipSource = new ZipDataSource(listener);

        playerController = controller;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Response headers are never forwarded, even from an HTTP source.
        return Collections.emptyMap();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // The listener is added to every inner source, since any of them may become current on
        // open.
        primarySource.addTransferListener(transferListener);
        fileSource.addTransferListener(transferListener);
        assetSource.addTransferListener(transferListener);
        contentSource.addTransferListener(transferListener);
        zipSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // close must run between two opens, because close is what clears currentSource.
        Assertions.checkState(currentSource == null);

        DataSpec localDataSpec = null;
        // If the source stream is not a local file URI, the download folder is set in the player config
        // and the manifest is loaded from that folder, we check if the requested file exists there.
        // If so, we replace the data spec with a file URI
        if (!Util.isLocalFileUri(dataSpec.uri)) {
            if (playerController != null) {
                final PlayerConfig config = playerController.getPlayerConfig();
                if (config != null && config.downloadFolder != null) {
                    String dlFolder = config.downloadFolder;
                    if (!dlFolder.startsWith("file://")) {
                        dlFolder = "file://" + config.downloadFolder;
                    }

                    // when the manifest is from that location
                    if (config.url.startsWith(dlFolder)) {
                        // The encoded remote URI is appended to the folder, so each remote file
                        // maps to one local path. The original spec's positions, length, key and
                        // flags are kept.
                        final Uri checkUri = Uri.parse(dlFolder + UriEncoder.encode(dataSpec.uri));
                        final File destinationFile = new File(checkUri.getPath());
                        if (destinationFile.exists()) {
                            localDataSpec = new DataSpec(checkUri, dataSpec.postBody, dataSpec.absoluteStreamPosition,
                                    dataSpec.position, dataSpec.length, dataSpec.key, dataSpec.flags);
                        }
                    }
                }
            }
        }

        final DataSpec ds = localDataSpec != null ? localDataSpec : dataSpec;
        uri = ds.uri;

        String scheme = ds.uri.getScheme();
        if (Util.isLocalFileUri(ds.uri)) {
            // File URIs under /android_asset/ are served by the asset source, not the file source.
            if (ds.uri.getPath().startsWith("/android_asset/")) {
                currentSource = assetSource;
            } else {
                currentSource = fileSource;
            }
        } else if ("asset".equals(scheme)) {
            currentSource = assetSource;
        } else if ("content".equals(scheme)) {
            currentSource = contentSource;
        } else if ("zip".equals(scheme)) {
            currentSource = zipSource;
        } else {
            // Any other scheme, including http and https, goes to the primary source.
            currentSource = primarySource;
        }

        try {
            return currentSource.open(ds);
        } catch (IOException e) {
            try {
                waitForConnectivity();
            } catch (NetworkException ne) {
                Logger.error("DataSource", "Connectivity regained, re-opening connection");
                // A failed open is retried once after connectivity is regained, and a second
                // failure propagates.
                return currentSource.open(ds);
            } // otherwise the original exception is rethrown
            // Unless a wait ended in regained connectivity, the first exception is rethrown
            // unchanged.
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        try {
            return currentSource.read(buffer, offset, readLength);
        } catch (IOException e) {
            // A failed read is never retried. The wait only delays rethrowing, and the caller must
            // reopen.
            waitForConnectivity();
            throw e;
        }
    }

    /**
     * Wait for connectivity if there isn't any currently available.
     *
     * @throws NetworkException is triggered if the network got re-established after we waited for it
     */
    private void waitForConnectivity() throws NetworkException {
        // Waiting only happens when PlayerSDK.secureDecoderRequired is set; otherwise every
        // failure is rethrown at once.
        if (!PlayerSDK.secureDecoderRequired) {
            return;
        }
        if (currentSource != primarySource) { // we only deal with remote sources
            return;
        }

        final PlayerController pc = this.playerController;
        // No player controller, no listener
        if (pc == null) {
            return;
        }

        // The lock guards the connectivity listener state while we wait
        synchronized (lock) {
            // if we're already waiting for connectivity change, we don't have to do anything
            if (connectivityReceiver != null) {
                // Only one thread waits at a time. Others return here and rethrow their own
                // exception at once.
                return;
            }

            // if we have connectivity we don't have to wait for it either
            if (checkConnectivity()) {
                return;
            }

            // now we initialize the wait for connectivity event
            pc.getPlayerListeners().notifyConnectivityLost();
            Logger.error("DataSource", "No network connection available, registering connectivity listener and waiting...");
            registerConnectivityListener(pc);
            try {
                // Waits with no timeout; only the receiver or the controller listener wakes it.
                lock.wait();
            } catch (InterruptedException e) {
                // In an interruption we abort and unregister
                unregisterConnectivityListener(pc);
                // An interrupt ends the wait without a NetworkException, so the caller rethrows
                // its original exception.
                return;
            }
            // A wake-up without connectivity (e.g. the controller was released) is not a regain
            if (!checkConnectivity()) {
                unregisterConnectivityListener(pc);
                return;
            }
            Logger.info("DataSource", "Connectivity regained!");
            pc.getPlayerListeners().notifyConnectivityGained();
            // Throwing the NetworkException here tells the caller that the connectivity was regained
            throw new NetworkException();
        }
    }

    @Override
    public Uri getUri() {
        // Null before open and after close.
        return currentSource == null ? null : currentSource.getUri();
    }

    @Override
    public void close() {
        if (currentSource != null) {
            try {
                // Any Throwable from the inner source is logged and swallowed. currentSource is
                // cleared regardless, so the next open passes its state check.
                currentSource.close();
            } catch (Throwable t) {
                Logger.warn("DataSource", "Error while closing source: " + t.getMessage());
            } finally {
                currentSource = null;
            }
        }
    }

    /**
     * Check is there any connectivity available
     *
     * @return true if there is connectivity
     */
    private static boolean checkConnectivity() {
        // The fallback checker is created on every call and resolves a fixed host, so each check
        // does a DNS lookup.
        NetworkAvailabilityChecker checker = PlayerSDK.connectivityChecker;
        if (checker == null) {
            // Fall back to the default checker if none is configured
            checker = new ConnectivityChecker(PlayerSDK.getContext(), "google.com");
        }
        return checker.isNetworkAvailable();
    }

    /**
     * Unregister the listener from the passed player controller
     *
     * @param controller the controller we want to unregister from
     */
    private void unregisterConnectivityListener(PlayerController controller) {
        if (controller == null) {
            return;
        }
        // Only a receiver that is still registered is unregistered, because unregistering an
        // unknown receiver throws.
        if (connectivityReceiver != null) {
            controller.context.unregisterReceiver(connectivityReceiver);
        }
        if (handlerThread != null) {
            // Quitting the thread and clearing the fields lets the next registration start a fresh
            // handler thread.
            handlerThread.quit();
        }
        handler = null;
        handlerThread = null;
        connectivityReceiver = null;

        controller.removePlayerListener(controllerListener);
    }

    /**
     * Register the listener on the passed controller. This is basically a no-op if the controller is null.
     * An already registered listener is unregistered first.
     *
     * @param controller the controller we want to listen on
     */
    private void registerConnectivityListener(PlayerController controller) {
        if (controller == null) { // No player controller, no listener
            return;
        }
        if (connectivityReceiver != null) { // we're already listening
            unregisterConnectivityListener(controller);
        }

        // Broadcasts are delivered on a dedicated thread, so the connectivity check in onReceive,
        // which may resolve a host, runs off the main thread.
        if (handler == null) {
            handlerThread = new HandlerThread("Connectivity-Checker", 1);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        connectivityReceiver = new ConnectivityReceiver();
        controller.context.registerReceiver(
                connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), null, handler);
        controller.addPlayerListener(controllerListener);
    }

    final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // It is important to synchronize here to avoid a deadlock, if the broadcast happens
            // before this and before lock.wait is called then waitForConnectivity() will never
            // return
            synchronized (lock) {
                // Only a positive check unregisters and wakes the waiter; other connectivity
                // broadcasts leave it waiting.
                if (checkConnectivity()) {
                    try {
                        unregisterConnectivityListener(playerController);
                    } finally {
                        lock.notifyAll();
                    }
                }
            }
        }
    }
}
