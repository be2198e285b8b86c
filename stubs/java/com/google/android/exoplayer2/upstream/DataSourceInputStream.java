package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's DataSourceInputStream (a data source as a stream). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class DataSourceInputStream extends java.io.InputStream {

    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private final byte[] singleByte = new byte[1];
    private boolean opened;
    private boolean closed;

    public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    /** Opens the source; read opens it too when this was not called. */
    public void open() throws java.io.IOException {
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
    }

    @Override
    public int read() throws java.io.IOException {
        int length = read(singleByte, 0, 1);
        return length == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws java.io.IOException {
        if (closed) {
            throw new java.io.IOException("Stream closed");
        }
        open();
        int read = dataSource.read(buffer, offset, length);
        return read == com.google.android.exoplayer2.C.RESULT_END_OF_INPUT ? -1 : read;
    }

    @Override
    public void close() throws java.io.IOException {
        if (!closed) {
            dataSource.close();
            closed = true;
        }
    }
}
