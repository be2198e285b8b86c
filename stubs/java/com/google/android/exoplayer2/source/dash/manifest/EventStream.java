package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Stand-in for ExoPlayer 2's EventStream (a DASH event stream). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class EventStream {

    public final String schemeIdUri;
    public final String value;
    public final long timescale;
    public final com.google.android.exoplayer2.metadata.emsg.EventMessage[] events;

    public EventStream(String schemeIdUri, String value, long timescale,
                       com.google.android.exoplayer2.metadata.emsg.EventMessage[] events) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.timescale = timescale;
        this.events = events;
    }
}
