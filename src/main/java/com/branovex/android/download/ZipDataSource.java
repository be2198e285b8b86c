/*
 * Serves an ExoPlayer DataSource read from a single entry inside a zip file on local storage,
 * where the URI path runs through the zip file and continues with the entry's path. open finds the
 * zip, seeks the entry stream to the requested position and fixes how many bytes may be read; read
 * consumes them and close releases everything, so calls must follow open, read, close. Open
 * ZipFile objects live in a static reference-counted map shared by all instances, so several
 * sources reading one archive share a single ZipFile, which is closed when the last of them
 * releases it.
 */
package com.branovex.android.download;

import android.net.Uri;
import android.util.Pair;

import com.branovex.utils.IoUtils;
import com.branovex.utils.Strings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipDataSource implements DataSource {

    private final List<TransferListener> listeners = new ArrayList<>();
    private final boolean remote;

    /**
     * Keyed by absolute zip path; every access is synchronized on the map itself because instances
     * on different threads share it.
     */
    private static final Map<String, ZipFileHandle> openZips = new HashMap<>();
    private Uri uri;
    private String zipPath;
    private long bytesRemaining;
    private boolean opened;
    private InputStream stream;
    private DataSpec dataSpec;

    public ZipDataSource() {
        this(null);
    }

    public ZipDataSource(TransferListener listener) {
        this.remote = false;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        // Local zip reads have no response headers, so an empty map is always returned.
        return Collections.emptyMap();
    }

    @Override
    public final void addTransferListener(TransferListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }


    @Override
    public final long open(DataSpec dataSpec) throws DataSourceException {
        try {
            this.dataSpec = dataSpec;
            Uri uri = dataSpec.uri;
            this.uri = uri;


            // Look for the nearest existing zip file in the path
            List<String> pathSegments = new ArrayList<>(uri.getPathSegments());
            List<String> entryPath = new ArrayList<>();
            Pair<String, String> zipFileAndEntry = null;

            // Walks the path back one segment at a time until a prefix exists on disk, moving each
            // removed segment to the front of the entry path. For /sdcard/a.zip/v/f.ts it tests
            // /sdcard/a.zip/v/f.ts and /sdcard/a.zip/v, then finds /sdcard/a.zip and uses the
            // entry name v/f.ts.
            for (int i = pathSegments.size() - 1; i >= 0; i--) {
                File f = new File("/", Strings.join(pathSegments, "/"));
                if (f.exists()) {
                    zipFileAndEntry = new Pair<>(f.getAbsolutePath(), Strings.join(entryPath, "/"));
                    break;
                }
                entryPath.add(0, pathSegments.remove(i));
            }
            if (zipFileAndEntry == null) {
                throw new FileNotFoundException("Zip file " + this.uri + " not found!");
            }
            zipPath = zipFileAndEntry.first;
            ZipFile zipFile = openZip(zipFileAndEntry.first);


            ZipEntry entry = zipFile.getEntry(zipFileAndEntry.second);
            if (entry == null) {
                throw new FileNotFoundException("Entry " + zipFileAndEntry.second + " not found in " + this.uri.getPath());
            }
            stream = zipFile.getInputStream(entry);
            seekTo(dataSpec);
            // With no requested length, the readable size is the entry size minus the start
            // position, for example 1000 - 200 = 800. ZipEntry.getSize returns -1 when the size is
            // unknown, which also ends up negative here and raises EOFException.
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? entry.getSize() - dataSpec.position : dataSpec.length;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            IoUtils.closeQuietly(stream);
            stream = null;
            releaseZip(zipPath);
            zipPath = null;
            throw new DataSourceException(e);
        }
        // Set only after success, so close fires onTransferEnd only for a transfer that got
        // onTransferStart.
        opened = true;

        for (TransferListener listener : listeners) {
            listener.onTransferStart(this, dataSpec, false);
        }
        return bytesRemaining;
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, so it loops; a zero skip with bytes still
     * left means the position lies past the end, and it fails instead of looping forever.
     */
    private void seekTo(DataSpec dataSpec) throws IOException {
        long toSkip = dataSpec.position;
        while (toSkip > 0) {
            long skipped = stream.skip(toSkip);
            toSkip -= skipped;
            if (skipped == 0 && toSkip > 0) {
                throw new IOException("Unable to seek to position in " + uri);
            }
        }
    }


    /**
     * The first open of a path creates a handle with refCount 1, and each later open adds one;
     * each successful call must be matched by exactly one releaseZip.
     */
    private static ZipFile openZip(String zipFilePath) throws IOException {
        synchronized (openZips) {
            ZipFileHandle zipFileHandle = openZips.get(zipFilePath);
            if (zipFileHandle != null) {
                zipFileHandle.refCount++;
                return zipFileHandle.zipFile;
            } else {
                ZipFile zipFile = new ZipFile(zipFilePath);
                zipFileHandle = new ZipFileHandle(zipFile);
                openZips.put(zipFilePath, zipFileHandle);
            }
            return zipFileHandle.zipFile;
        }
    }

    private static void releaseZip(String zipFilePath) {
        synchronized (openZips) {
            ZipFileHandle zipFileHandle = openZips.get(zipFilePath);
            if (zipFileHandle == null) {
                return;
            }
            zipFileHandle.refCount--;

            // At zero the ZipFile is closed and removed from the map, so the next open of the same
            // path builds a fresh ZipFile.
            if (zipFileHandle.refCount <= 0) {
                try {
                    zipFileHandle.zipFile.close();
                } catch (IOException ignored) {

                }
                openZips.remove(zipFilePath);
            }
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws DataSourceException {
        // Once the counted bytes are used up, it reports end of input without touching the stream.
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        } else {
            int bytesRead = 0;
            try {
                // The read is capped at bytesRemaining so it never goes past the requested length;
                // the int cast is safe because the minimum is at most readLength.
                bytesRead = stream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            } catch (IOException e) {
                throw new DataSourceException(e);
            }
            // Only positive counts reduce bytesRemaining and reach listeners; a -1 from the stream
            // is returned as is.
            if (bytesRead > 0) {
                bytesRemaining -= bytesRead;
                for (TransferListener listener : listeners) {
                    listener.onBytesTransferred(this, dataSpec, false, bytesRead);
                }
            }

            return bytesRead;
        }
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final void close() throws DataSourceException {
        this.uri = null;

        // releaseZip runs only if stream.close succeeds; the finally block still clears the stream
        // and zip path and fires onTransferEnd whatever happens.
        try {
            if (stream != null) {
                stream.close();
            }
            releaseZip(zipPath);
        } catch (IOException e) {
            throw new DataSourceException(e);
        } finally {
            zipPath = null;
            stream = null;

            if (opened) {
                opened = false;
                for (TransferListener listener : listeners) {
                    listener.onTransferEnd(this, dataSpec, false);
                }
            }
        }
        // dataSpec is cleared only after the listeners have been given it in onTransferEnd.
        dataSpec = null;
    }

    static final class ZipFileHandle {
        ZipFile zipFile;
        /**
         * Counts how many open sources currently share this ZipFile; it starts at 1 for the source
         * that created it.
         */
        int refCount;

        public ZipFileHandle(ZipFile zipFile) {
            this.zipFile = zipFile;
            refCount = 1;
        }
    }

    /**
     * An {@link IOException} thrown by {@link ZipDataSource}.
     */
    public static final class DataSourceException extends IOException {

        /**
         * Wraps any IOException from opening, seeking, reading or closing so callers get one
         * exception type from this source.
         */
        public DataSourceException(IOException cause) {
            super(cause);
        }
    }
}
