/*
 * Freezes a failed data request as one Runnable: its DataSpec, data and track types, selection
 * reason, format, timings, retry count, time to first byte, bytes received, error and count. When
 * run, each data transfer listener receives onRequestFailed with only the DataSpec, the data type
 * and the track type.
 */
package com.branovex.android.player;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

class RequestFailedRunnable implements Runnable {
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
    /**
     * Thirteen parameters, many of the same primitive type, so argument order must follow the
     * declaration.
     */
    RequestFailedRunnable(PlayerListeners playerListeners, DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long elapsedRealtimeMs, long requestDurationMs, long retryCount, long timeToFirstByte, long dataReceived, int error, int count) {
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
    }
        @Override
        public void run() {
            // Unlike PlayerListeners.onLoadError, running this never raises a playback error; it
            // only notifies onRequestFailed.
            for (DataTransferListener loadListener : playerListeners.loadListeners) {
                loadListener.onRequestFailed(dataSpec, dataType, trackType);
            }
        }
        }
