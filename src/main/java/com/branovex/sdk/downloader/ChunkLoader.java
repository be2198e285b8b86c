/*
 * Declares what DownloadHandler needs from a chunk runner: start loadables on a looper with a
 * retry counter, report running and capacity state, list active loadables, and stop or release.
 */
package com.branovex.sdk.downloader;

import android.os.Looper;

import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.RetryCounter;

import java.util.List;

/**
 * Loads the chunks of a download as ExoPlayer loadables.
 */

interface ChunkLoader {
    int getRetryDelay();

    void start(Looper looper, Loader.Loadable loadable, Loader.Callback callback, RetryCounter counter);

    boolean isRunning();

    void stop();

    void release();

    List<Loader.Loadable> getLoadables();

    boolean isBusy();
}
