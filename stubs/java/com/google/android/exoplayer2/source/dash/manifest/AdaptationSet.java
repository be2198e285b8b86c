package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Stand-in for ExoPlayer 2's AdaptationSet (a DASH adaptation set). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class AdaptationSet {

    public static final int ID_UNSET = -1;

    public final int id;
    public final int type;
    public final java.util.List<Representation> representations;
    public final java.util.List<Descriptor> accessibilityDescriptors;
    public final java.util.List<Descriptor> essentialProperties;
    public final java.util.List<Descriptor> supplementalProperties;
    public final java.util.List<Descriptor> roleDescriptors;
    public final java.util.List<Descriptor> viewpointDescriptors;
    public final java.util.List<Descriptor> ratingDescriptors;
    public final java.util.List<Descriptor> inbandEventStreams;

    public AdaptationSet(int id, int type, java.util.List<Representation> representations,
                         java.util.List<Descriptor> accessibilityDescriptors,
                         java.util.List<Descriptor> essentialProperties,
                         java.util.List<Descriptor> supplementalProperties,
                         java.util.List<Descriptor> roleDescriptors,
                         java.util.List<Descriptor> viewpointDescriptors,
                         java.util.List<Descriptor> ratingDescriptors,
                         java.util.List<Descriptor> inbandEventStreams) {
        this.id = id;
        this.type = type;
        this.representations = java.util.Collections.unmodifiableList(representations);
        this.accessibilityDescriptors = orEmpty(accessibilityDescriptors);
        this.essentialProperties = orEmpty(essentialProperties);
        this.supplementalProperties = orEmpty(supplementalProperties);
        this.roleDescriptors = orEmpty(roleDescriptors);
        this.viewpointDescriptors = orEmpty(viewpointDescriptors);
        this.ratingDescriptors = orEmpty(ratingDescriptors);
        this.inbandEventStreams = orEmpty(inbandEventStreams);
    }

    private static java.util.List<Descriptor> orEmpty(java.util.List<Descriptor> list) {
        return list == null ? java.util.Collections.<Descriptor>emptyList() : java.util.Collections.unmodifiableList(list);
    }
}
