package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's DataSource (reads data). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {
        DataSource createDataSource();
    }

    void addTransferListener(TransferListener transferListener);

    long open(DataSpec dataSpec) throws java.io.IOException;

    int read(byte[] buffer, int offset, int readLength) throws java.io.IOException;

    android.net.Uri getUri();

    java.util.Map<String, java.util.List<String>> getResponseHeaders();

    void close() throws java.io.IOException;
}
