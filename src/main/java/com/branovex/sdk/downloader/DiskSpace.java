/*
 * Detects and prevents out-of-space failures. hasEnoughSpace compares the free bytes of the
 * filesystem holding a directory with a threshold derived from the registered DownloaderPlugin.
 * isOutOfSpace treats an exception as disk-full when it carries the sentinel message that
 * ChunkLoadable throws after a failed check, or when its cause is an ENOSPC errno.
 */
package com.branovex.sdk.downloader;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.branovex.logging.Logger;
import com.branovex.utils.Strings;

import java.io.File;

/**
 * Helper class that checks for out of space errors.
 */
final class DiskSpace {
    /**
     * Must be set before hasEnoughSpace runs; while it is null the check throws instead of
     * returning a result.
     */
    static DownloaderPlugin plugin;

    static boolean isOutOfSpace(Exception ex) {
        if (ex == null) {
            return false;
        }
        if (ex.getMessage() != null && ex.getMessage().equals(notEnoughSpaceMessage)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Throwable cause = ex.getCause();
            // ErrnoException exists only from API 21, hence the version guard; only the direct
            // cause is inspected, not deeper causes.
            if (cause != null && cause instanceof ErrnoException) {
                final ErrnoException errnoException = (ErrnoException) cause;
                if (errnoException.errno == OsConstants.ENOSPC) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean hasEnoughSpace(File monitoredDir) {
        try {
            // If getExternalStorageDirectory returns null, no check is made and the method reports
            // enough space.
            final File externalStorageDir = Environment.getExternalStorageDirectory();
            if (externalStorageDir != null) {
                // Climbs to the nearest existing ancestor because StatFs needs an existing path,
                // e.g. a chunk folder not yet created.
                while (!monitoredDir.exists()) {
                    monitoredDir = monitoredDir.getParentFile();
                }
                final StatFs stat = new StatFs(monitoredDir.getAbsolutePath());
                long availableSize;
                long totalSize;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availableSize = stat.getAvailableBytes();
                    totalSize = stat.getTotalBytes();
                } else {
                    // The pre-API 18 fallback multiplies block counts by block size as long values
                    // to avoid int overflow.
                    availableSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                    totalSize = (long) stat.getBlockCount() * (long) stat.getBlockSize();
                }
                if (plugin == null) {
                    Logger.d("DiskSpace", "Downloader Plugin is not registered! " +
                            "Please call PlayerSDK.register(new DownloaderPlugin()) before " +
                            "you initialize the SDK");
                    throw new RuntimeException("Downloader Plugin is not registered! " +
                            "Please call PlayerSDK.register(new DownloaderPlugin()) before " +
                            "you initialize the SDK");
                }
                // e.g. totalSize 10,000,000,000 gives 100,000,000 per percent; with maxRetries 2
                // that is 200,000,000, and with maxStorageBytes 500,000,000 the smaller value,
                // 200,000,000, is required.
                final long requiredSpace = Math.min((totalSize / 100) * plugin.maxRetries, plugin.maxStorageBytes);
                if (availableSize < requiredSpace) {
                    Logger.e("DiskSpace", "Not enough disk space to start downloads (" + Strings.formatBytes(availableSize) + "/" + Strings.formatBytes(requiredSpace) + ")");
                    return false;
                }
            }
        } catch (Exception ex) {
            // Only the missing-plugin error escapes; any other failure, such as a StatFs error, is
            // logged and treated as not enough space.
            if (plugin == null && ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            Logger.logException("DiskSpace", "Error while checking available disk space: " + ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    static String notEnoughSpaceMessage = "NOT_ENOUGH_DISK_SPACE_MESSAGE";
}
