/*
 * Freezes a completed data request as one Runnable: its DataSpec, data and track types, selection
 * reason, format, elapsed realtime, duration, error and count. When run, each data transfer
 * listener receives onRequestCompleted with only the DataSpec, the data type and the track type.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

class RequestCompletedRunnable implements Runnable {
    final long elapsedRealtimeMs;
    final PlayerListeners playerListeners;
    final DataSpec dataSpec;
    final int dataType;
    final int trackType;
    final int trackSelectionReason;
    final Format trackFormat;
    final long requestDurationMs;
    final int error;
    final int count;
    /**
     * Several adjacent int and long parameters share types, so argument order must follow the
     * declaration.
     */
    RequestCompletedRunnable(PlayerListeners playerListeners, DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long elapsedRealtimeMs, long requestDurationMs, int error, int count) {
        this.playerListeners = playerListeners;
        this.dataSpec = dataSpec;
        this.dataType = dataType;
        this.trackType = trackType;
        this.trackSelectionReason = trackSelectionReason;
        this.trackFormat = trackFormat;
        this.elapsedRealtimeMs = elapsedRealtimeMs;
        this.requestDurationMs = requestDurationMs;
        this.error = error;
        this.count = count;
    }
        @Override
        public void run() {
            // dataType precedes trackType, as in PlayerListeners.onLoadCompleted.
            for (DataTransferListener loadListener : playerListeners.loadListeners) {
                loadListener.onRequestCompleted(dataSpec, dataType, trackType);
            }
        }
        }
