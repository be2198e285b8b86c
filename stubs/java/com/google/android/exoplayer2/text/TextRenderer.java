package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer 2's TextRenderer (the text renderer). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class TextRenderer extends com.google.android.exoplayer2.BaseRenderer {

    private final TextOutput output;
    private final android.os.Handler outputHandler;
    private final SubtitleDecoderFactory decoderFactory;

    public TextRenderer(TextOutput output, android.os.Looper outputLooper, SubtitleDecoderFactory decoderFactory) {
        super(com.google.android.exoplayer2.C.TRACK_TYPE_TEXT);
        this.output = output;
        this.outputHandler = outputLooper == null ? null : new android.os.Handler(outputLooper);
        this.decoderFactory = decoderFactory;
    }

    @Override
    public int supportsFormat(com.google.android.exoplayer2.Format format) {
        if (decoderFactory.supportsFormat(format)) {
            return FORMAT_HANDLED;
        }
        return com.google.android.exoplayer2.util.MimeTypes.getTrackType(format.sampleMimeType)
                == com.google.android.exoplayer2.C.TRACK_TYPE_TEXT ? FORMAT_UNSUPPORTED_SUBTYPE : FORMAT_UNSUPPORTED_TYPE;
    }

    /** Hands cues to the output on its looper. */
    public void outputCues(final java.util.List<Cue> cues) {
        if (outputHandler == null) {
            output.onCues(cues);
        } else {
            outputHandler.post(new Runnable() {
                @Override
                public void run() {
                    output.onCues(cues);
                }
            });
        }
    }
}
