package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Stand-in for ExoPlayer 2's Period (a DASH period). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class Period {

    public final String id;
    public final long startMs;
    public final java.util.List<AdaptationSet> adaptationSets;
    public final java.util.List<EventStream> eventStreams;

    public Period(String id, long startMs, java.util.List<AdaptationSet> adaptationSets) {
        this(id, startMs, adaptationSets, java.util.Collections.<EventStream>emptyList());
    }

    public Period(String id, long startMs, java.util.List<AdaptationSet> adaptationSets,
                  java.util.List<EventStream> eventStreams) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = java.util.Collections.unmodifiableList(adaptationSets);
        this.eventStreams = java.util.Collections.unmodifiableList(eventStreams);
    }

    /** The index of the first adaptation set of the track type, or -1. */
    public int getAdaptationSetIndex(int type) {
        for (int i = 0; i < adaptationSets.size(); i++) {
            if (adaptationSets.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }
}
