/*
 * Downloads one DownloadChunk to disk as a Loader.Loadable. load() returns at once when the chunk
 * file already exists. Otherwise writeChunk streams the remote bytes into a ".tmp" sibling, and
 * only after the whole stream is written is that file renamed onto the chunk path. While copying,
 * it updates the shared DownloadChunk's byte counter, flags and track offset in place, and
 * persistent chunks report progress to the DownloadHandler in batches. cancelLoad, called from
 * another thread, sets a volatile flag, closes the open streams and deletes the finished file; the
 * copy loop sees the flag after its current read and exits with InterruptedException.
 */
package com.branovex.sdk.downloader;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.Loader;

import com.branovex.utils.IoUtils;
import com.branovex.logging.Logger;
import com.branovex.android.download.DownloadTracks;
import com.branovex.android.player.models.BaseTrack;
import com.branovex.android.player.models.TrackInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ChunkLoadable implements Loader.Loadable {
    /** Chunk is being downloaded and not completed.*/
    final DownloadChunk chunk;

    /**
     * Source of the track lists and selection written into the descriptor for mediaType 3 chunks.
     */
    private final Download download;

    private final DataSource dataSource;

    /**
     * Final destination built from chunk.localPath; load() treats its existence as "already
     * cached", so only fully written data is renamed onto it.
     */
    private final File chunkFile;

    private final DownloadHandler callback;

    final String downloadId;

    /**
     * Static so every loadable in the process serializes the exists/mkdirs step; two chunks
     * sharing a new folder would otherwise race, and the loser's mkdirs could return false and
     * fail its load.
     */
    private static final Object folderLock = new Object();

    /**
     * Written by cancelLoad on another thread and checked once per loop pass in writeChunk, hence
     * volatile.
     */
    private volatile boolean cancelled;

    /**
     * Kept in fields rather than locals so cancelLoad can close the streams writeChunk is using.
     */
    private DataSourceStream sourceStream;

    private RandomAccessFile output;

    ChunkLoadable(DataSource dataSource, Download download, DownloadChunk chunk, DownloadHandler callback) {
        this.dataSource = dataSource;
        this.downloadId = download.downloadId;
        this.download = download;
        this.chunk = chunk;
        this.chunkFile = new File(chunk.localPath);
        this.callback = callback;
    }


    /**
     * Cancels the loading.
     */
    @Override
    public void cancelLoad() {
        // Set first so the loop's next check sees the cancellation even if closing the streams
        // fails quietly.
        this.cancelled = true;
        IoUtils.closeQuietly(sourceStream);
        IoUtils.closeQuietly(output);
        // Deleting the final file keeps a later load() off the early cached path for this chunk;
        // the temporary file is left alone here.
        if (this.chunkFile.exists()) {
            if (!this.chunkFile.delete()) {
                Logger.d("ChunkLoadable", "Cannot delete the chunk upon cancel: " + chunkFile.toString());
            }
        }
    }

    @Override
    public void load() throws IOException, InterruptedException {
        // if the data is already cached, just abort.
        if (chunkFile.exists()) {
            // Cache hit: the file length becomes the byte count and the chunk is marked finished
            // without opening the data source.
            chunk.downloadedBytes = chunkFile.length();
            chunk.loading = false;
            chunk.loaded = true;
            chunk.cached = true;
            return;
        }

        // create a temp file, and rename it to the destination when it's complete.
        final File tmpFile = new File(chunk.localPath + ".tmp");
        // On failure the data source is closed before rethrowing, and the original exception, not
        // a close error, reaches the Loader.
        try {
            writeChunk(tmpFile);
        } catch (IOException | InterruptedException e) {
            // close the source safely!
            try {
                dataSource.close();
            } catch (IOException ex) {Logger.d("ChunkLoadable", "Error while trying to safely close data source: " + ex.getMessage());}
            throw e;
        }

        // rename the temp file
        final boolean renamed = tmpFile.renameTo(this.chunkFile);
        // A failed rename surfaces as IOException and leaves the chunk file absent, so a later
        // load() writes the data again instead of taking the cached path.
        if (!renamed) {
            throw new IOException("Cannot rename " + tmpFile.getAbsolutePath() + " to " + this.chunkFile.getAbsolutePath());
        }
    }

    private void writeChunk(File tmpFile) throws IOException, InterruptedException {
        output = null;
        sourceStream = null;

        try {
            // make sure the folder of the chunk exists
            final File parentFile = chunkFile.getParentFile();
            synchronized (folderLock) {
                if (!parentFile.exists()) {
                    if (!parentFile.mkdirs()){
                        throw new IOException("Unable to create folder: " + parentFile.getAbsolutePath());
                    }
                }
            }
            // The request starts at the chunk's start plus the bytes already counted, with open
            // length; e.g. position 1000 and downloadedBytes 300 request from byte 1300 onward.
            final DataSpec dataSpec = new DataSpec(chunk.uri, chunk.position + chunk.downloadedBytes, C.LENGTH_UNSET, null);
            try {
                dataSource.open(dataSpec);
            } catch (IOException e) {
                Logger.d("ChunkLoadable", "Error while opening " + dataSpec + ": " + e.getMessage());
                throw e;
            }

            sourceStream = new DataSourceStream(dataSource);
            final byte[] buffer = new byte[4096];
            int notifiedSize = 0;
            int diskCheckSize = 0;
            long loaded = chunk.downloadedBytes;

            // random access so that writing starts at the requested offset
            output = new RandomAccessFile(tmpFile, "rw");
            // The tmp file is written at the offset relative to the chunk start, so its bytes line
            // up with the chunk's own data.
            output.seek(loaded);
            // Each pass does one read, then runs the progress, cancel, interrupt and disk-space
            // checks in that order, and only then breaks if the read returned no data, so the
            // checks also run once after the last read.
            while (true) {
                int read;
                try {
                    read = sourceStream.read(buffer);
                    if (read > 0) {
                        output.write(buffer, 0, read);
                        // notifiedSize counts bytes not yet reported to the callback;
                        // diskCheckSize counts bytes since the last free-space check.
                        notifiedSize += read;
                        diskCheckSize += read;

                        //add the downloaded bytes for progress updates
                        chunk.downloadedBytes += read;

                        // For persistent chunks, the owning track's startOffset advances with
                        // every byte written.
                        if (chunk.persistent && chunk.track != null) {
                            chunk.track.startOffset += read;
                        }
                    }
                } catch (IOException e) {
                    // A read failure first reports the unreported bytes with the final flag set,
                    // keeping reported progress in step with chunk.downloadedBytes before the
                    // error propagates.
                    if (chunk.persistent && notifiedSize > 0) {
                        callback.requestProgress(downloadId, notifiedSize, true);
                    }
                    throw e;
                }

                // Intermediate reports go out once 524288 bytes have accumulated, i.e. after 128
                // full 4096-byte reads, and the counter then restarts from zero.
                if (chunk.persistent && notifiedSize >= 524288) {
                    callback.requestProgress(downloadId, notifiedSize, false);
                    notifiedSize = 0;
                }

                // Cancellation is turned into InterruptedException after the pending progress has
                // been reported.
                if (cancelled) {
                    if (chunk.persistent && notifiedSize > 0) {
                        callback.requestProgress(downloadId, notifiedSize, true);
                    }
                    throw new InterruptedException();
                }

                try {
                    // Thread.interrupted() also clears the thread's interrupt flag; the
                    // surrounding catch only reports the pending progress before rethrowing.
                    if (Thread.interrupted()) {
                        if (chunk != null) {
                            chunk.loading = false;
                        }
                        throw new InterruptedException();
                    }
                } catch (InterruptedException e) {
                    if (chunk.persistent && notifiedSize > 0) {
                        callback.requestProgress(downloadId, notifiedSize, true);
                    }
                    throw e;
                }

                // Free space is checked after every 5242880 bytes (1280 full reads); a failing
                // check throws the sentinel message that DiskSpace.isOutOfSpace recognizes.
                if (diskCheckSize >= 5242880) {
                    if (!DiskSpace.hasEnoughSpace(tmpFile.getParentFile())) {
                        if (chunk.persistent && notifiedSize > 0) {
                            callback.requestProgress(downloadId, notifiedSize, true);
                        }
                        throw new IOException(DiskSpace.notEnoughSpaceMessage);
                    }
                    diskCheckSize = 0;
                }

                if (read <= 0) {
                    break;
                }
            }

            // Marks the byte copy complete; the rename to the final path is done afterwards by
            // load().
            chunk.loaded = true;

            // Notify the upper layers about the progress
            if (chunk.persistent && notifiedSize > 0) {
                callback.requestProgress(downloadId, notifiedSize, true);
            }

            // mediaType 3 chunks, which DownloadChunk.compareTo orders first, also get a
            // download.info JSON file recording the current track selection.
            if (chunk.mediaType == 3) {

                // drop the text tracks that have the selected flag set
                BaseTrack[] textTracks = download.getSelectedTextTracks();
                // With no text selection, getSelectedTextTracks returns null, and textTracks
                // reaches toPackedIds as null.
                if (textTracks != null && textTracks.length > 0) {
                    final List<BaseTrack> filteredTracks = new LinkedList<>();
                    for (BaseTrack track : textTracks) {
                        if (track instanceof TrackInfo) {
                            TrackInfo trackInfo = (TrackInfo) track;
                            if (!trackInfo.selected) {
                                filteredTracks.add(track);
                            }
                        }
                    }
                    textTracks = new BaseTrack[filteredTracks.size()];
                    filteredTracks.toArray(textTracks);
                }

                final String path = tmpFile.getAbsolutePath();
                // One-element array holding the selected quality's priority; it is 0 when there
                // are no qualities or videoTrackIndex is outside 0..length-1, e.g. the default -1.
                final int[] videoTrackPriorities = new int[]{download.videoQualities != null &&
                        download.videoQualities.length > download.videoTrackIndex &&
                        download.videoTrackIndex >= 0
                        ? download.videoQualities[download.videoTrackIndex].priority : 0};
                final BaseTrack[] audioTracks = download.getSelectedAudioTracks();
                final TrackInfo[] sideloadedTracks = download.textTracks;
                // write the json into the data structure
                final JSONObject descriptor = new JSONObject();

                BufferedWriter out = null;
                try {
                    try {
                        descriptor.put("videoTracks", DownloadTracks.intsToJson(videoTrackPriorities));
                        descriptor.put("audioTracks", DownloadTracks.intsToJson(DownloadTracks.toPackedIds(audioTracks)));
                        descriptor.put("textTracks", DownloadTracks.intsToJson(DownloadTracks.toPackedIds(textTracks)));
                        descriptor.put("sideloadedTracks", DownloadTracks.sideloadedToJson(sideloadedTracks));
                        // The descriptor goes beside the tmp file, which shares its directory with
                        // the final chunk file.
                        final File descriptorFile = new File(new File(path).getParentFile(), "download.info");
                        out = new BufferedWriter(new FileWriter(descriptorFile));
                        out.write(descriptor.toString());
                    } catch (JSONException e) {
                        // JSON failures are rethrown as IOException so load() handles them like
                        // any other write error.
                        throw new IOException("Error while writing Manifest meta-data: " + e.getMessage());
                    }
                } finally {
                    IoUtils.closeQuietly(out);
                }
            }
        } finally {
            // Runs on every exit, success or exception, so the chunk is never left marked as
            // loading and both streams are closed.
            chunk.loading = false;
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(sourceStream);
        }
    }

    @Override
    public String toString() {
        // Identifies the loadable in logs as downloadId::uri.
        return downloadId + "::" + chunk.uri;
    }
}
