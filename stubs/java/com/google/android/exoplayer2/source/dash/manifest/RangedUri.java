package com.google.android.exoplayer2.source.dash.manifest;

/**
 * Stand-in for ExoPlayer 2's RangedUri (a URI with a byte range). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class RangedUri {

    public final long start;
    public final long length;
    private final String referenceUri;

    public RangedUri(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri == null ? "" : referenceUri;
        this.start = start;
        this.length = length;
    }

    public android.net.Uri resolveUri(String baseUri) {
        return android.net.Uri.parse(resolveUriString(baseUri));
    }

    /** The reference resolved against the base (RFC 3986). */
    public String resolveUriString(String baseUri) {
        if (baseUri == null || baseUri.isEmpty()) {
            return referenceUri;
        }
        return java.net.URI.create(baseUri).resolve(referenceUri).toString();
    }
}
