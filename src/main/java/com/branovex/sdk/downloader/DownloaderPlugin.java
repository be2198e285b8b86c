package com.branovex.sdk.downloader;

import com.branovex.android.SdkPlugin;
import com.branovex.logging.Logger;

/**
 * The downloader plugin.
 */
public final class DownloaderPlugin extends SdkPlugin {

    /**
     * Control the DownloaderPlugin globally.
     */
    public static boolean enabled;

    /**
     * Set to true only by register().
     */
    static boolean registered;
    /**
     * Static, so each new plugin replaces the provider of the one before it.
     */
    static NotificationProvider config;

    /**
     * The maximum number of parallel chunks. Default is 10.
     */
    public static int parallelChunks = 10;

    /**
     * The network timeout in milliseconds. Default is 10s
     */
    public static long timeoutMs = 10000L;

    /**
     * The thread priority of the download threads. Default is 5.
     */
    public static int threadPriority = Thread.NORM_PRIORITY;

    /**
     * How to handle low storage availability. 1 pauses the downloads, any other value queues them.
     * <p>
     * Default is to pause the downloads.
     */
    public static int storageLowMode = 1;

    /**
     * The maximum number of retries. Default is 5 retries.
     */
    public int maxRetries = 5;

    /**
     * The maximum storage space available to the downloader in bytes. By default 500MB.
     */
    public long maxStorageBytes = 500 * 1024 * 1024;

    /**
     * Creates the plugin and resets the global defaults.
     *
     * @param notificationProvider the notification provider
     */
    public DownloaderPlugin(NotificationProvider notificationProvider) {
        // The constructor resets the static settings, so values assigned before a plugin is
        // created are overwritten. Set them afterwards. Math.max(1, 10) always yields 10.
        config = notificationProvider;
        parallelChunks = Math.max(1, 10);

        // Set defaults!
        storageLowMode = 1;
        threadPriority = Thread.NORM_PRIORITY;
        timeoutMs = 10000L;
    }

    @Override
    public final void register() {
        Logger.info("DownloaderPlugin", "Plugin registered. Parallel Chunk Downloads: " + parallelChunks +
                ". Priority of download threads: " + threadPriority +
                ". Storage-Low Mode: " + (storageLowMode == 1 ? "Pause" : "Queue"));
        // Points DiskSpace at the most recently registered instance.
        DiskSpace.plugin = this;
        registered = true;
    }

    @Override
    public final String getId() {
        return "plugin_downloader";
    }
}
