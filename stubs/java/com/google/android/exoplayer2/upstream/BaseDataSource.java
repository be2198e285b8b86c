package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in helper for ExoPlayer 2's data sources: reads an InputStream that a subclass opens,
 * honours DataSpec position and length, and tells the transfer listeners.
 */
public abstract class BaseDataSource implements DataSource {
    private final boolean isNetwork;
    private final List<TransferListener> listeners = new ArrayList<>();
    private DataSpec dataSpec;
    private InputStream input;
    private long bytesRemaining;

    BaseDataSource(boolean isNetwork, TransferListener listener) {
        this.isNetwork = isNetwork;
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Opens the stream for the spec, already positioned at dataSpec.position. */
    abstract InputStream openStream(DataSpec dataSpec) throws IOException;

    /** The stream's full length from the spec's position, or C.LENGTH_UNSET. */
    long streamLength(DataSpec dataSpec) throws IOException {
        return com.google.android.exoplayer2.C.LENGTH_UNSET;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // ExoPlayer's BaseDataSource skips a listener that is already added; this stub adds it
        // again, so that listener hears every event once per add.
        listeners.add(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        for (TransferListener listener : listeners) {
            listener.onTransferInitializing(this, dataSpec, isNetwork);
        }
        input = openStream(dataSpec);
        long available = streamLength(dataSpec);
        bytesRemaining = dataSpec.length != com.google.android.exoplayer2.C.LENGTH_UNSET ? dataSpec.length : available;
        for (TransferListener listener : listeners) {
            listener.onTransferStart(this, dataSpec, isNetwork);
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return com.google.android.exoplayer2.C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == com.google.android.exoplayer2.C.LENGTH_UNSET
                ? readLength : (int) Math.min(bytesRemaining, readLength);
        int read = input.read(buffer, offset, toRead);
        if (read == -1) {
            return com.google.android.exoplayer2.C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != com.google.android.exoplayer2.C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        for (TransferListener listener : listeners) {
            listener.onBytesTransferred(this, dataSpec, isNetwork, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    /** Bytes left to read, or C.LENGTH_UNSET when unknown. */
    protected final long bytesRemaining() {
        return bytesRemaining;
    }

    @Override
    public void close() throws IOException {
        InputStream stream = input;
        input = null;
        try {
            if (stream != null) {
                stream.close();
            }
        } finally {
            if (dataSpec != null && stream != null) {
                for (TransferListener listener : listeners) {
                    listener.onTransferEnd(this, dataSpec, isNetwork);
                }
            }
        }
    }

    static void skipFully(InputStream input, long count) throws IOException {
        while (count > 0) {
            long skipped = input.skip(count);
            if (skipped <= 0) {
                throw new java.io.EOFException();
            }
            count -= skipped;
        }
    }
}
