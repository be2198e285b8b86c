package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's BaseRenderer (base class of the renderers). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public abstract class BaseRenderer implements Renderer, RendererCapabilities {

    private final int trackType;
    private int index;
    private int state;
    private com.google.android.exoplayer2.source.SampleStream stream;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }

    /** The renderer's index in the player. */
    public final void setIndex(int index) {
        this.index = index;
    }

    protected final int getIndex() {
        return index;
    }

    /** Takes the formats of the stream the player hands it (the stand-in reads no samples). */
    public final void replaceStream(Format[] formats, com.google.android.exoplayer2.source.SampleStream stream, long offsetUs)
            throws ExoPlaybackException {
        onStreamChanged(formats, offsetUs);
    }

    protected void onStreamChanged(Format[] formats, long offsetUs) throws ExoPlaybackException {
    }

    /** Called by the player while it plays; the stand-in renders nothing. */
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
    }

    @Override
    public final RendererCapabilities getCapabilities() {
        return this;
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final com.google.android.exoplayer2.source.SampleStream getStream() {
        return stream;
    }

    /** Takes the stream the renderer reads and enables it. */
    public final void enable(com.google.android.exoplayer2.source.SampleStream stream) {
        this.stream = stream;
        state = STATE_ENABLED;
    }

    public final void start() {
        state = STATE_STARTED;
    }

    public final void stop() {
        state = STATE_ENABLED;
    }

    public final void disable() {
        stream = null;
        state = STATE_DISABLED;
    }

    @Override
    public boolean isReady() {
        return stream != null && stream.isReady();
    }

    @Override
    public boolean isEnded() {
        return false;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() {
        return ADAPTIVE_NOT_SUPPORTED;
    }
}
