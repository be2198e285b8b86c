package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for ExoPlayer 2's MetadataRenderer (the metadata renderer). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class MetadataRenderer extends com.google.android.exoplayer2.BaseRenderer {

    private final MetadataOutput output;
    private final android.os.Handler outputHandler;

    public MetadataRenderer(MetadataOutput output, android.os.Looper outputLooper) {
        super(com.google.android.exoplayer2.C.TRACK_TYPE_METADATA);
        this.output = output;
        this.outputHandler = outputLooper == null ? null : new android.os.Handler(outputLooper);
    }

    /** Takes emsg and ID3 metadata. */
    @Override
    public int supportsFormat(com.google.android.exoplayer2.Format format) {
        return "application/x-emsg".equals(format.sampleMimeType) || "application/id3".equals(format.sampleMimeType)
                ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }

    /** Hands metadata to the output on its looper. */
    public void outputMetadata(final Metadata metadata) {
        if (outputHandler == null) {
            output.onMetadata(metadata);
        } else {
            outputHandler.post(new Runnable() {
                @Override
                public void run() {
                    output.onMetadata(metadata);
                }
            });
        }
    }
}
