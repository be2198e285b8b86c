package com.branovex.sdk.downloader;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;

/**
 * Cancellation checks for a track's chunk work. Loads are cancelled by interrupting the thread
 * that runs them (LoaderTaskQueue.stop), so a track counts as cancelled while that thread carries
 * the interrupt; a cancelled track lets go of the manifest it holds.
 */
final class DownloadCancellation {

    private DownloadCancellation() {
    }

    static boolean isCancelled(TrackDownloader track) {
        return Thread.currentThread().isInterrupted();
    }

    static void releaseDashManifest(DashManifest manifest, TrackDownloader track) {
        if (track.dashManifest == manifest) {
            track.dashManifest = null;
        }
    }

    static void releaseSsManifest(SsManifest manifest, TrackDownloader track) {
        if (track.ssManifest == manifest) {
            track.ssManifest = null;
        }
    }
}
