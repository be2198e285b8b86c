/*
 * Freezes the details of a canceled data request, so they can be handed over as one Runnable.
 * These are its DataSpec, its data and track types, the selection reason, the format, timings, the
 * byte count, retry and error values and a DataSourceException cause. When run, each data transfer
 * listener receives onRequestCanceled with only the DataSpec, the data type and the track type.
 */
package com.branovex.android.player;

import com.branovex.android.player.error.DataSourceException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

class RequestCanceledRunnable implements Runnable {
    final long elapsedRealtimeMs;
    final PlayerListeners playerListeners;
    final DataSpec dataSpec;
    final int dataType;
    final int trackType;
    final int trackSelectionReason;
    final Format trackFormat;
    final long requestDurationMs;
    final long retryCount;
    final long timeToFirstByte;
    final long dataReceived;
    final int error;
    final int count;
    final DataSourceException cause;
    /**
     * Fourteen parameters, many of the same primitive type; pass them in declared order, because
     * swapped longs or ints still compile.
     */
    RequestCanceledRunnable(PlayerListeners playerListeners, DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long elapsedRealtimeMs, long requestDurationMs, long retryCount, long timeToFirstByte, long dataReceived, int error, int count, DataSourceException cause) {
        this.playerListeners = playerListeners;
        this.dataSpec = dataSpec;
        this.dataType = dataType;
        this.trackType = trackType;
        this.trackSelectionReason = trackSelectionReason;
        this.trackFormat = trackFormat;
        this.elapsedRealtimeMs = elapsedRealtimeMs;
        this.requestDurationMs = requestDurationMs;
        this.retryCount = retryCount;
        this.timeToFirstByte = timeToFirstByte;
        this.dataReceived = dataReceived;
        this.error = error;
        this.count = count;
        this.cause = cause;
    }
        @Override
        public void run() {
            // dataType precedes trackType in the listener call, matching
            // PlayerListeners.onLoadCanceled.
            for (DataTransferListener loadListener : playerListeners.loadListeners) {
                loadListener.onRequestCanceled(dataSpec, dataType, trackType);
            }
        }
        }
