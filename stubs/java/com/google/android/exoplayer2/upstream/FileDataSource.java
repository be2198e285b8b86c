package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's FileDataSource (reads files). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class FileDataSource extends BaseDataSource {

    public FileDataSource(TransferListener listener) {
        super(false, listener);
    }

    @Override
    java.io.InputStream openStream(DataSpec dataSpec) throws java.io.IOException {
        java.io.InputStream input = new java.io.FileInputStream(dataSpec.uri.getPath());
        skipFully(input, dataSpec.position);
        return input;
    }

    @Override
    long streamLength(DataSpec dataSpec) {
        return new java.io.File(dataSpec.uri.getPath()).length() - dataSpec.position;
    }
}
