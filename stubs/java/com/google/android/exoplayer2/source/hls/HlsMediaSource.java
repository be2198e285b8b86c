package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RetryCounter;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 2's HlsMediaSource: reads the master playlist (variants, audio and
 * subtitle renditions) and the first variant's media playlist for the duration; a live playlist
 * (its timeline's window: what the playlist holds) is reloaded until it ends (EXT-X-ENDLIST),
 * when its timeline gets the duration it has. Segments
 * are not loaded: the media pipeline is not rebuilt here.
 */
public final class HlsMediaSource extends BaseMediaSource {

    /** Builds HLS sources. */
    public static final class Factory {
        private final HlsDataSourceFactory dataSourceFactory;
        private HlsExtractorFactory extractorFactory = HlsExtractorFactory.DEFAULT;
        private RetryCounter manifestRetryCounter;
        private RetryCounter segmentsRetryCounter;
        private int liveTailSegmentIndex;
        private long liveEdgeLatencyUs = C.TIME_UNSET;
        private float playlistUpdateCoefficient = 0.5f;
        private boolean forcePlaylistUpdateTargetDuration;
        private long windowStartPositionOverrideMs;

        public Factory(HlsDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            this.extractorFactory = extractorFactory;
            return this;
        }

        public Factory setManifestRetryCounter(RetryCounter retryCounter) {
            this.manifestRetryCounter = retryCounter;
            return this;
        }

        public Factory setSegmentsRetryCounter(RetryCounter retryCounter) {
            this.segmentsRetryCounter = retryCounter;
            return this;
        }

        public Factory setLiveTailSegmentIndex(int liveTailSegmentIndex) {
            this.liveTailSegmentIndex = liveTailSegmentIndex;
            return this;
        }

        public Factory setLiveEdgeLatency(long liveEdgeLatency) {
            this.liveEdgeLatencyUs = liveEdgeLatency;
            return this;
        }

        /** Live playlists are reloaded after coefficient x target duration; force always uses it. */
        public Factory setPlaylistUpdateTargetDurationCoefficient(float coefficient, boolean force) {
            this.playlistUpdateCoefficient = coefficient;
            this.forcePlaylistUpdateTargetDuration = force;
            return this;
        }

        public Factory setWindowStartPositionOverride(long positionMs) {
            this.windowStartPositionOverrideMs = positionMs;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(this, playlistUri);
        }
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Factory factory;
    private final Uri playlistUri;
    private volatile long durationUs = C.TIME_UNSET;
    private volatile boolean live;
    private volatile long defaultPositionUs;
    private long targetDurationMs;

    private HlsMediaSource(Factory factory, Uri playlistUri) {
        this.factory = factory;
        this.playlistUri = playlistUri;
    }

    @Override
    protected Object loadManifest() throws IOException {
        final DataSource.Factory manifestSources = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return factory.dataSourceFactory.createDataSource(C.DATA_TYPE_MANIFEST);
            }
        };
        List<String> master = readLines(manifestSources, playlistUri);
        String base = playlistUri.toString();
        List<HlsMasterPlaylist.HlsUrl> variants = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> audios = new ArrayList<>();
        List<HlsMasterPlaylist.HlsUrl> subtitles = new ArrayList<>();
        for (int i = 0; i < master.size(); i++) {
            String line = master.get(i);
            if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < master.size()) {
                java.util.Map<String, String> attributes = attributes(line);
                Format format = Format.createVideoSampleFormat(Integer.toString(variants.size()),
                        null, attributes.get("CODECS"), parseInt(attributes.get("BANDWIDTH")), Format.NO_VALUE,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, null);
                variants.add(new HlsMasterPlaylist.HlsUrl(master.get(i + 1).trim(), format));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                java.util.Map<String, String> attributes = attributes(line);
                String uri = attributes.get("URI");
                String type = attributes.get("TYPE");
                String id = attributes.get("NAME");
                if ("SUBTITLES".equals(type) && uri != null) {
                    subtitles.add(new HlsMasterPlaylist.HlsUrl(uri, Format.createTextSampleFormat(id, "text/vtt",
                            null, Format.NO_VALUE, 0, attributes.get("LANGUAGE"), Format.NO_VALUE, null)));
                } else if ("AUDIO".equals(type)) {
                    audios.add(new HlsMasterPlaylist.HlsUrl(uri, Format.createAudioSampleFormat(id, null, null,
                            Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, null, 0,
                            attributes.get("LANGUAGE"))));
                }
            }
        }
        List<String> media = master;
        if (!variants.isEmpty()) {
            media = readLines(manifestSources, Uri.parse(java.net.URI.create(base).resolve(variants.get(0).url).toString()));
        }
        double seconds = 0;
        boolean ended = false;
        List<Long> segmentStartsUs = new ArrayList<>();
        for (String line : media) {
            if (line.startsWith("#EXTINF:")) {
                segmentStartsUs.add((long) (seconds * 1_000_000));
                String value = line.substring(8);
                int comma = value.indexOf(',');
                seconds += Double.parseDouble(comma == -1 ? value : value.substring(0, comma));
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationMs = Long.parseLong(line.substring(22).trim()) * 1000;
            }
        }
        live = !ended;
        // Live playback starts at the segment liveTailSegmentIndex from the end (0 the last).
        defaultPositionUs = segmentStartsUs.isEmpty() ? 0
                : segmentStartsUs.get(Math.max(0, segmentStartsUs.size() - 1 - factory.liveTailSegmentIndex));
        durationUs = (long) (seconds * 1_000_000);
        return new HlsManifest(new HlsMasterPlaylist(base, variants, audios, subtitles));
    }

    private List<String> readLines(DataSource.Factory sources, Uri uri) throws IOException {
        @SuppressWarnings("unchecked")
        List<String> lines = (List<String>) loadWithRetry(sources, uri, new ManifestParser() {
            @Override
            public Object parse(Uri uri, InputStream input) throws IOException {
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, java.nio.charset.StandardCharsets.UTF_8));
                List<String> result = new ArrayList<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        result.add(line.trim());
                    }
                }
                if (result.isEmpty() || !result.get(0).startsWith("#EXTM3U")) {
                    throw new com.google.android.exoplayer2.ParserException("Input does not start with the #EXTM3U header.");
                }
                return result;
            }
        }, factory.manifestRetryCounter, null);
        return lines;
    }

    private static java.util.Map<String, String> attributes(String line) {
        java.util.Map<String, String> result = new java.util.HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            result.put(matcher.group(1), value);
        }
        return result;
    }

    private static int parseInt(String value) {
        return value == null ? Format.NO_VALUE : Integer.parseInt(value);
    }

    /** A live playlist is reloaded after the factory's share of its target duration. */
    @Override
    protected long getManifestReloadDelayMs(Object manifest) {
        return live ? Math.max(1000, (long) (targetDurationMs * factory.playlistUpdateCoefficient)) : C.TIME_UNSET;
    }

    @Override
    protected Timeline createTimeline(Object manifest) {
        return live ? Timeline.live(durationUs, defaultPositionUs) : Timeline.of(false, durationUs);
    }

    @Override
    protected TrackGroupArray getTrackGroups(Object manifest, int periodIndex) {
        HlsMasterPlaylist playlist = ((HlsManifest) manifest).masterPlaylist;
        List<TrackGroup> groups = new ArrayList<>();
        addGroup(groups, playlist.variants);
        addGroup(groups, playlist.audios);
        for (HlsMasterPlaylist.HlsUrl subtitle : playlist.subtitles) {
            groups.add(new TrackGroup(groups.size(), new int[0], subtitle.format));
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private static void addGroup(List<TrackGroup> groups, List<HlsMasterPlaylist.HlsUrl> urls) {
        if (urls.isEmpty()) {
            return;
        }
        Format[] formats = new Format[urls.size()];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = urls.get(i).format;
        }
        groups.add(new TrackGroup(groups.size(), new int[0], formats));
    }
}
