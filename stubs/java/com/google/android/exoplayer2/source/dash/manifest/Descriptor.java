package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Stand-in for ExoPlayer 2's Descriptor (a DASH descriptor). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class Descriptor {

    public final String schemeIdUri;
    public final String value;
    public final String id;

    public Descriptor(String schemeIdUri, String value, String id) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Descriptor)) {
            return false;
        }
        Descriptor other = (Descriptor) obj;
        return java.util.Objects.equals(schemeIdUri, other.schemeIdUri) && java.util.Objects.equals(value, other.value)
                && java.util.Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(schemeIdUri, value, id);
    }

    @Override
    public String toString() {
        return "Descriptor[" + schemeIdUri + ", " + value + ", " + id + "]";
    }
}
