package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.BaseMediaChunk;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.ChunkExtractorWrapper;
import com.google.android.exoplayer2.source.chunk.ChunkHolder;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.source.chunk.InitializationChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's DefaultDashChunkSource: walks the segments of the selected
 * representation, first its initialization segment, then the media segments in order.
 */
public class DefaultDashChunkSource implements ChunkSource {

    /** Makes chunk sources reading through data sources of the factory. */
    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** The last three arguments (event and handler hooks) are not used by the stand-in. */
        public DefaultDashChunkSource createDashChunkSource(LoaderErrorThrower manifestLoaderErrorThrower,
                DashManifest manifest, int periodIndex, int[] adaptationSetIndices, TrackSelection trackSelection,
                int trackType, long elapsedRealtimeOffsetMs, boolean enableEventMessageTrack,
                boolean enableCea608Track, boolean workaroundEveryVideoFrameIsSyncFrame, boolean clipPeriods,
                Object playerEmsgHandler, Object transferListener, Object eventHandler) {
            // Only the error thrower, manifest, period, adaptation set indices, track selection
            // and track type reach the chunk source; the clock offset and every flag are dropped,
            // while ExoPlayer uses the offset to find the live edge and the enable flags to add
            // event message and CEA-608 outputs.
            return new DefaultDashChunkSource(manifestLoaderErrorThrower, manifest, periodIndex, adaptationSetIndices,
                    trackSelection, trackType, dataSourceFactory.createDataSource());
        }
    }

    private final LoaderErrorThrower manifestLoaderErrorThrower;
    private final DashManifest manifest;
    private final int periodIndex;
    private final int[] adaptationSetIndices;
    private final TrackSelection trackSelection;
    private final int trackType;
    private final DataSource dataSource;
    /**
     * One flag for the whole source, so after a switch to another representation its
     * initialization segment is never requested; ExoPlayer tracks initialization per
     * representation.
     */
    private boolean initializationLoaded;

    DefaultDashChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, DashManifest manifest, int periodIndex,
                           int[] adaptationSetIndices, TrackSelection trackSelection, int trackType,
                           DataSource dataSource) {
        this.manifestLoaderErrorThrower = manifestLoaderErrorThrower;
        this.manifest = manifest;
        this.periodIndex = periodIndex;
        this.adaptationSetIndices = adaptationSetIndices;
        this.trackSelection = trackSelection;
        this.trackType = trackType;
        this.dataSource = dataSource;
    }

    @Override
    public void maybeThrowError() throws IOException {
        manifestLoaderErrorThrower.maybeThrowError();
    }

    private Representation selectedRepresentation() {
        Format selected = trackSelection.getSelectedFormat();
        for (int index : adaptationSetIndices) {
            AdaptationSet set = manifest.getPeriod(periodIndex).adaptationSets.get(index);
            for (Representation representation : set.representations) {
                if (representation.format.equals(selected)) {
                    return representation;
                }
            }
        }
        AdaptationSet first = manifest.getPeriod(periodIndex).adaptationSets.get(adaptationSetIndices[0]);
        return first.representations.get(0);
    }

    @Override
    public void getNextChunk(long playbackPositionUs, long loadPositionUs, List<? extends MediaChunk> queue,
                             ChunkHolder out) {
        Representation representation = selectedRepresentation();
        Format format = representation.format;
        RangedUri initializationUri = representation.getInitializationUri();
        if (!initializationLoaded && initializationUri != null) {
            DataSpec initDataSpec = new DataSpec(initializationUri.resolveUri(representation.baseUrl),
                    initializationUri.start, initializationUri.length, representation.getCacheKey());
            out.chunk = new InitializationChunk(dataSource, initDataSpec, format,
                    trackSelection.getSelectionReason(), trackSelection.getSelectionData(),
                    new ChunkExtractorWrapper(new com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor(),
                            trackType, format));
            return;
        }
        if (!(representation instanceof Representation.MultiSegmentRepresentation)) {
            if (!queue.isEmpty()) {
                out.endOfStream = true;
                return;
            }
            // The whole file becomes one chunk spanning the period; ExoPlayer reads the segment
            // index from the file and requests the segments one at a time.
            DataSpec dataSpec = new DataSpec(android.net.Uri.parse(representation.baseUrl), 0, C.LENGTH_UNSET,
                    representation.getCacheKey());
            out.chunk = new BaseMediaChunk(dataSource, dataSpec, format, trackSelection.getSelectionReason(),
                    trackSelection.getSelectionData(), 0, manifest.getPeriodDurationUs(periodIndex), 0);
            return;
        }
        Representation.MultiSegmentRepresentation segmented = (Representation.MultiSegmentRepresentation) representation;
        long periodDurationUs = manifest.getPeriodDurationUs(periodIndex);
        long firstSegmentNum = segmented.getFirstSegmentNum();
        int segmentCount = segmented.getSegmentCount(periodDurationUs);
        long segmentNum;
        if (!queue.isEmpty()) {
            segmentNum = queue.get(queue.size() - 1).getNextChunkIndex();
        } else {
            segmentNum = firstSegmentNum;
            while ((segmentCount == -1 || segmentNum < firstSegmentNum + segmentCount - 1)
                    && segmented.getTimeUs(segmentNum + 1) <= loadPositionUs) {
                segmentNum++;
            }
        }
        if (segmentCount != -1 && segmentNum >= firstSegmentNum + segmentCount) {
            out.endOfStream = true;
            return;
        }
        long startTimeUs = segmented.getTimeUs(segmentNum);
        long endTimeUs = startTimeUs + segmented.getDurationUs(segmentNum, periodDurationUs);
        RangedUri segmentUri = segmentUri(segmented, segmentNum);
        DataSpec dataSpec = new DataSpec(segmentUri.resolveUri(representation.baseUrl), segmentUri.start,
                segmentUri.length, representation.getCacheKey());
        out.chunk = new BaseMediaChunk(dataSource, dataSpec, format, trackSelection.getSelectionReason(),
                trackSelection.getSelectionData(), startTimeUs, endTimeUs, segmentNum);
    }

    private static RangedUri segmentUri(Representation.MultiSegmentRepresentation representation, long segmentNum) {
        return representation.getSegmentUrl(segmentNum);
    }

    @Override
    public void onChunkLoadCompleted(Chunk chunk) {
        if (chunk instanceof InitializationChunk) {
            initializationLoaded = true;
        }
    }
}
