/*
 * Snapshot of the data partition's total and available space in whole megabytes, read from StatFs
 * at construction. Equality compares both numbers, which lets DownloadManager's
 * distinctUntilChanged drop unchanged samples.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download;

import android.os.Environment;
import android.os.StatFs;

public final class DiskUsage {

    public final long totalMb;
    public final long availableMb;

    public DiskUsage() {
        this(new StatFs(Environment.getDataDirectory().getAbsolutePath()));
    }

    private DiskUsage(StatFs metrics) {
        // Bytes are block count times block size, divided by 1048576 with truncation. For example,
        // 1,000,000 blocks of 4096 bytes give 3906 MB.
        totalMb = metrics.getBlockCountLong() * metrics.getBlockSizeLong() / (1024 * 1024);
        availableMb = metrics.getAvailableBlocksLong() * metrics.getBlockSizeLong() / (1024 * 1024);
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof DiskUsage) {
            final DiskUsage usage = (DiskUsage) o;
            return totalMb == usage.totalMb && availableMb == usage.availableMb;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = (int) (totalMb ^ (totalMb >>> 32));
        result = 31 * result + (int) (availableMb ^ (availableMb >>> 32));
        return result;
    }
}
