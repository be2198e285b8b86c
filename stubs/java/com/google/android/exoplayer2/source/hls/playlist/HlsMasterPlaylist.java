package com.google.android.exoplayer2.source.hls.playlist;

/**
 * Stand-in for ExoPlayer 2's HlsMasterPlaylist (an HLS master playlist). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public final class HlsMasterPlaylist {

    /** A rendition's URL and format. */
    public static final class HlsUrl {
        public final String url;
        public final com.google.android.exoplayer2.Format format;

        public HlsUrl(String url, com.google.android.exoplayer2.Format format) {
            this.url = url;
            this.format = format;
        }
    }

    public final String baseUri;
    public final java.util.List<HlsUrl> variants;
    public final java.util.List<HlsUrl> audios;
    public final java.util.List<HlsUrl> subtitles;

    public HlsMasterPlaylist(String baseUri, java.util.List<HlsUrl> variants, java.util.List<HlsUrl> audios,
                             java.util.List<HlsUrl> subtitles) {
        this.baseUri = baseUri;
        this.variants = java.util.Collections.unmodifiableList(variants);
        this.audios = java.util.Collections.unmodifiableList(audios);
        this.subtitles = java.util.Collections.unmodifiableList(subtitles);
    }
}
