/*
 * Adapts one Branovex SDK download object to the app's Download interface, reading its id, file
 * URL and DRM configuration straight from it. getStatus turns the SDK state, whether the local
 * folder exists, low storage and connectivity into the app's status codes. It stores each result
 * in cachedState, so some codes persist from one call to the next. getProgress divides the
 * downloaded length by a total that it computes once and writes back onto the SDK object. The two
 * observe methods poll these getters once a second and emit only when the value changes.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.download.branovex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.sdk.downloader.DownloadChunk;
import com.branovex.sdk.downloader.TrackDownloader;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.medialaan.stievie.pvr.download.api.Download;
import mobi.zennotix.android.medialaan.stievie.ui.EmulatorDetector;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;

import rx.Observable;

/**
 * Wraps one Branovex download. Equality and hash use only its download id, so two wrappers of the
 * same id match as map keys.
 */
public final class BranovexDownload implements Download {
    private final Context appContext;
    private final com.branovex.sdk.downloader.Download download;
    /**
     * Last value returned by getStatus, -1 before the first call. It feeds the next call: 7 is
     * kept for good. While the SDK state is 2 or outside 0 to 3, 5 is kept, and 6 is kept unless
     * storage turns low.
     */
    private int cachedState = -1;

    public BranovexDownload(Context context, com.branovex.sdk.downloader.Download download) {
        appContext = context.getApplicationContext();
        this.download = download;
    }

    @Override
    public final String getDownloadId() {
        return download.downloadId;
    }

    @Override
    public final String getUrl() {
        return download.getFileUrl();
    }

    @Override
    public final DrmConfiguration getDrmConfiguration() {
        return download.drmConfiguration;
    }

    @Override
    public final int getStatus() {
        int previousState = cachedState;
        int status = 3;

        // Derive the status from the Branovex state, the local files, the storage and the connectivity
        if (previousState != 7 && download.localBaseFolder.exists()) {
            switch (download.state) {
                case 0:
                    status = 0;
                    break;
                case 1:
                    status = 1;
                    break;
                case 2:
                    // Example: state 2, storage fine, connected and a previous result of 3 gives
                    // 2. Losing the connection on the next call gives 6, and that 6 then stays
                    // even after reconnecting, until the SDK state leaves 2 or storage turns low.
                    if (previousState == 5 || isStorageLow(appContext)) {
                        status = 5;
                    } else if (previousState != 6 && ConnectivityChecker.isConnected(appContext)) {
                        status = 2;
                    } else {
                        status = 6;
                    }
                    break;
                case 3:
                    status = 3;
                    break;
                default:
                    // Same shape as case 2, but reports 4 and also treats a detected emulator as
                    // connected.
                    if (previousState == 5 || isStorageLow(appContext)) {
                        status = 5;
                    } else if (previousState != 6
                            && (ConnectivityChecker.isConnected(appContext) || EmulatorDetector.isEmulator())) {
                        status = 4;
                    } else {
                        status = 6;
                    }
                    break;
            }
        } else {
            status = 7;
        }

        cachedState = status;
        return cachedState;
    }

    @Override
    public final Observable<Integer> observeStatus() {
        // interval first fires after one second and in RxJava 1 runs on the computation scheduler,
        // so getStatus is called from that thread.
        return Observable.interval(1L, TimeUnit.SECONDS)
                .map(this::pollState)
                .distinctUntilChanged();
    }

    private Integer pollState(Long ignored) {
        return getStatus();
    }

    /**
     * Returns the downloaded length as a truncated percentage of the total. With no chunks or a
     * total of zero it returns 0. Example: 250 downloaded of 1000 gives 25, and 999 gives 99.
     */
    @Override
    public final int getProgress() {
        long totalLength = 0;

        final int videoTrackIndex = download.videoTrackIndex;
        final int[] audioTrackIndices = download.audioTrackIndexes;
        final int[] textTrackIndices = download.textTrackIndexes;
        final DownloadChunk[] chunks = download.chunks;

        if (chunks != null) {
            // Once download.cachedLength holds a total it is reused. Later chunk or track changes are not summed
            // again.
            if (download.cachedLength >= 0) {
                totalLength = download.cachedLength;
            } else {
                long computedLength = 0;
                // Sums chunk lengths for the chosen video track, the chosen audio and text tracks,
                // and every mediaType 3 chunk. Negative lengths are skipped. binarySearch needs
                // the index arrays sorted ascending.
                for (final DownloadChunk chunk : chunks) {
                    if (chunk.length < 0) {
                        continue;
                    }
                    if (chunk.mediaType == 0 && chunk.trackIndex == videoTrackIndex) {
                        computedLength += chunk.length;
                    } else if (chunk.mediaType == 1 && audioTrackIndices != null
                            && Arrays.binarySearch(audioTrackIndices, chunk.trackIndex) >= 0) {
                        computedLength += chunk.length;
                    } else if (chunk.mediaType == 2 && textTrackIndices != null
                            && Arrays.binarySearch(textTrackIndices, chunk.trackIndex) >= 0) {
                        computedLength += chunk.length;
                    } else {
                        if (chunk.mediaType != 3) {
                            continue;
                        }
                        computedLength += chunk.length;
                    }
                }

                // Also adds bytesPerSecond of the chosen video downloader and of each chosen audio
                // and text downloader. The video one is skipped when videoTrackIndex is negative
                // or not below videoQualities.length.
                if (download.videoQualities != null) {
                    if (download.videoDownloads != null) {
                        // Avoid out of bounds
                        if (videoTrackIndex >= 0 && videoTrackIndex < download.videoQualities.length) {
                            computedLength += download.videoDownloads[videoTrackIndex].bytesPerSecond;
                        }
                    }
                }

                if (audioTrackIndices != null && download.audioDownloads != null) {
                    for (final int index : audioTrackIndices) {
                        final TrackDownloader track = com.branovex.sdk.downloader.Download.findDownloadTrack(download.audioDownloads, index);
                        if (track != null) {
                            computedLength += track.bytesPerSecond;
                        }
                    }
                }

                if (textTrackIndices != null && download.textDownloads != null) {
                    for (final int index : textTrackIndices) {
                        final TrackDownloader track = com.branovex.sdk.downloader.Download.findDownloadTrack(download.textDownloads, index);
                        if (track != null) {
                            computedLength += track.bytesPerSecond;
                        }
                    }
                }

                // Written onto the SDK object itself, so every later call, from this or any other
                // holder of that object, takes the early branch above.
                download.cachedLength = computedLength;
                totalLength = computedLength;
            }
        }

        long downloadedLength = download.getTotalLength();
        return totalLength > 0 ? (int) (((double) downloadedLength / (double) totalLength) * 100) : 0;
    }

    @Override
    public final Observable<Integer> observeProgress() {
        return Observable.interval(1L, TimeUnit.SECONDS)
                .map(this::pollProgress)
                .distinctUntilChanged();
    }

    private Integer pollProgress(Long ignored) {
        return getProgress();
    }

    /**
     * registerReceiver with a null receiver registers nothing and returns the current sticky
     * broadcast for the filter. A non-null result means the storage-low broadcast is in effect.
     */
    private static boolean isStorageLow(Context ctx) {
        Intent intent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
        return intent != null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // getClass instead of instanceof, so only another BranovexDownload can match. downloadId
        // must be non-null on this side.
        if (o == null || getClass() != o.getClass()) return false;

        BranovexDownload that = (BranovexDownload) o;
        return download.downloadId.equals(that.download.downloadId);
    }

    @Override
    public final int hashCode() {
        return download.downloadId.hashCode();
    }
}
