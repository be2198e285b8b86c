package com.google.android.exoplayer2.source.smoothstreaming.manifest;

/**
 * Stand-in for ExoPlayer 2's SsManifest (a SmoothStreaming manifest). Only the members the player SDK uses;
 * written from the SDK's call sites.
 */
public class SsManifest {

    /** The Protection element. */
    public static class ProtectionElement {
        public final java.util.UUID uuid;
        public final byte[] data;

        public ProtectionElement(java.util.UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    /** A StreamIndex element: one type of stream in several qualities. */
    public static class StreamElement {
        public final int type;
        public final String subType;
        public final long timescale;
        public final String name;
        public final String language;
        public final com.google.android.exoplayer2.Format[] formats;
        public final int chunkCount;
        private final String baseUri;
        private final String chunkTemplate;
        private final java.util.List<Long> chunkStartTimes;

        public StreamElement(String baseUri, String chunkTemplate, int type, String subType, long timescale,
                             String name, String language, com.google.android.exoplayer2.Format[] formats,
                             java.util.List<Long> chunkStartTimes) {
            this.baseUri = baseUri;
            this.chunkTemplate = chunkTemplate;
            this.type = type;
            this.subType = subType;
            this.timescale = timescale;
            this.name = name;
            this.language = language;
            this.formats = formats;
            this.chunkStartTimes = chunkStartTimes;
            this.chunkCount = chunkStartTimes.size();
        }

        public long getStartTimeUs(int chunkIndex) {
            return chunkStartTimes.get(chunkIndex) * 1_000_000 / timescale;
        }

        /** The chunk's URL: the template with {bitrate} and {start time} filled in. */
        public android.net.Uri buildRequestUri(int track, int chunkIndex) {
            String chunkUrl = chunkTemplate
                    .replace("{bitrate}", Integer.toString(formats[track].bitrate))
                    .replace("{Bitrate}", Integer.toString(formats[track].bitrate))
                    .replace("{start time}", chunkStartTimes.get(chunkIndex).toString())
                    .replace("{start_time}", chunkStartTimes.get(chunkIndex).toString());
            return android.net.Uri.parse(java.net.URI.create(baseUri).resolve(chunkUrl).toString());
        }
    }

    public final int majorVersion;
    public final int minorVersion;
    public final boolean isLive;
    public final ProtectionElement protectionElement;
    public final StreamElement[] streamElements;
    public final long durationUs;
    public final long dvrWindowLengthUs;

    public SsManifest(int majorVersion, int minorVersion, long timescale, long duration, long dvrWindowLength,
                      boolean isLive, ProtectionElement protectionElement, StreamElement[] streamElements) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.isLive = isLive;
        this.protectionElement = protectionElement;
        this.streamElements = streamElements;
        this.durationUs = duration == 0 ? com.google.android.exoplayer2.C.TIME_UNSET : duration * 1_000_000 / timescale;
        this.dvrWindowLengthUs = dvrWindowLength == 0
                ? com.google.android.exoplayer2.C.TIME_UNSET : dvrWindowLength * 1_000_000 / timescale;
    }
}
