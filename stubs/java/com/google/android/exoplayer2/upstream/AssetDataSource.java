package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's AssetDataSource (reads assets). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class AssetDataSource extends BaseDataSource {

    private final android.content.res.AssetManager assetManager;

    public AssetDataSource(android.content.Context context, TransferListener listener) {
        super(false, listener);
        this.assetManager = context.getAssets();
    }

    @Override
    java.io.InputStream openStream(DataSpec dataSpec) throws java.io.IOException {
        String path = dataSpec.uri.getPath();
        if (path.startsWith("/android_asset/")) {
            path = path.substring(15);
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        java.io.InputStream input = assetManager.open(path, android.content.res.AssetManager.ACCESS_RANDOM);
        skipFully(input, dataSpec.position);
        return input;
    }
}
