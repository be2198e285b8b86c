/*
 * Adapts an ExoPlayer DataSource to an InputStream so a parser can read from it, counting
 * delivered bytes in bytesRead. length holds the value passed in, or -1 from the one-argument
 * constructor, and close also closes the source.
 */
package com.branovex.sdk.downloader;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

final class DataSourceStream extends InputStream {
    private final DataSource source;
    long bytesRead;
    final long length;
    private byte[] singleByte;

    DataSourceStream(DataSource source) {
        this(source, -1);
    }

    DataSourceStream(DataSource source, long length) {
        this.source = source;
        this.length = length;
    }
    @Override
    public final int read() throws IOException {
        // The one-byte buffer is created on first use and then reused.
        if (singleByte == null) {
            singleByte = new byte[1];
        }
        int result = source.read(singleByte, 0, 1);
        if (result > 0) {
            bytesRead++;
        } else {
            // Any result of zero or less, including ExoPlayer's end-of-input value, is reported as
            // end of stream.
            return -1;
        }
        // Masking turns the signed byte into the range 0 to 255, so a byte of -1 returns 255 and
        // is not mistaken for end of stream.
        return singleByte[0] & 0xFF;
    }

    @Override
    public final int read(@NonNull byte[] b, int off, int len) throws IOException {
        int read = source.read(b, off, len);
        if (read > 0) {
            bytesRead += read;
        } else {
            return -1;
        }
        return read;
    }

    @Override
    public final void close() throws IOException {
        source.close();
        super.close();
    }
}
