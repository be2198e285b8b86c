package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's ContentDataSource (reads content URIs). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class ContentDataSource extends BaseDataSource {

    private final android.content.ContentResolver resolver;

    public ContentDataSource(android.content.Context context, TransferListener listener) {
        super(false, listener);
        this.resolver = context.getContentResolver();
    }

    @Override
    java.io.InputStream openStream(DataSpec dataSpec) throws java.io.IOException {
        java.io.InputStream input = resolver.openInputStream(dataSpec.uri);
        if (input == null) {
            throw new java.io.FileNotFoundException("Could not open " + dataSpec.uri);
        }
        skipFully(input, dataSpec.position);
        return input;
    }
}
