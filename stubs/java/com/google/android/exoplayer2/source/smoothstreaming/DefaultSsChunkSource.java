package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.BaseMediaChunk;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.ChunkHolder;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.LoaderErrorThrower;
import com.google.android.exoplayer2.upstream.TransferListener;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for ExoPlayer 2's DefaultSsChunkSource: walks the chunks ('c' entries) of one
 * stream element for the selected quality.
 */
public class DefaultSsChunkSource implements SsChunkSource {

    /** Makes chunk sources reading through data sources of the factory. */
    public static final class Factory implements SsChunkSource.Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override
        public SsChunkSource createChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, SsManifest manifest,
                                               int elementIndex, TrackSelection trackSelection,
                                               TransferListener transferListener) {
            DataSource dataSource = dataSourceFactory.createDataSource();
            if (transferListener != null) {
                dataSource.addTransferListener(transferListener);
            }
            return new DefaultSsChunkSource(manifestLoaderErrorThrower, manifest, elementIndex, trackSelection,
                    dataSource);
        }
    }

    private final LoaderErrorThrower manifestLoaderErrorThrower;
    private final SsManifest manifest;
    private final int elementIndex;
    private final TrackSelection trackSelection;
    private final DataSource dataSource;

    DefaultSsChunkSource(LoaderErrorThrower manifestLoaderErrorThrower, SsManifest manifest, int elementIndex,
                         TrackSelection trackSelection, DataSource dataSource) {
        this.manifestLoaderErrorThrower = manifestLoaderErrorThrower;
        this.manifest = manifest;
        this.elementIndex = elementIndex;
        this.trackSelection = trackSelection;
        this.dataSource = dataSource;
    }

    @Override
    public void maybeThrowError() throws IOException {
        manifestLoaderErrorThrower.maybeThrowError();
    }

    @Override
    public void getNextChunk(long playbackPositionUs, long loadPositionUs, List<? extends MediaChunk> queue,
                             ChunkHolder out) {
        SsManifest.StreamElement element = manifest.streamElements[elementIndex];
        int chunkIndex;
        if (!queue.isEmpty()) {
            chunkIndex = (int) queue.get(queue.size() - 1).getNextChunkIndex();
        } else {
            chunkIndex = 0;
            while (chunkIndex < element.chunkCount - 1 && element.getStartTimeUs(chunkIndex + 1) <= loadPositionUs) {
                chunkIndex++;
            }
        }
        if (chunkIndex >= element.chunkCount) {
            out.endOfStream = true;
            return;
        }
        int track = trackSelection.getIndexInTrackGroup(trackSelection.getSelectedIndex());
        Format format = element.formats[track];
        long startTimeUs = element.getStartTimeUs(chunkIndex);
        long endTimeUs = chunkIndex + 1 < element.chunkCount ? element.getStartTimeUs(chunkIndex + 1)
                : manifest.durationUs;
        DataSpec dataSpec = new DataSpec(element.buildRequestUri(track, chunkIndex), 0,
                com.google.android.exoplayer2.C.LENGTH_UNSET, null);
        out.chunk = new BaseMediaChunk(dataSource, dataSpec, format, trackSelection.getSelectionReason(),
                trackSelection.getSelectionData(), startTimeUs, endTimeUs, chunkIndex);
    }

    @Override
    public void onChunkLoadCompleted(Chunk chunk) {
    }
}
