/*
 * Decides when the player keeps loading media and when playback may start. It uses two time
 * watermarks with hysteresis and a byte budget on its allocator. applyConfiguration turns the
 * configured millisecond thresholds into microsecond fields. shouldContinueLoading compares
 * buffered time against them, may check the battery, and keeps a PriorityTaskManager entry in step
 * with the loading flag. The prepare, stop and release callbacks clear that flag and its priority
 * entry, and stop and release also reset the allocator.
 */
package com.branovex.android.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

import com.branovex.android.PlayerSDK;
import com.branovex.logging.Logger;
import com.branovex.utils.Strings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import java.util.concurrent.TimeUnit;

final class BufferLoadControl implements LoadControl {

    public interface LoadStateListener {

    }

    private final DefaultAllocator allocator;

    private final PriorityTaskManager priorityTaskManager;


    final LoadStateListener listener;

    private final Handler handler;

    private long backBufferUs;

    int targetBufferSize;

    long lowWaterUs;

    long highWaterUs;

    private long startBufferUs;

    private long minBufferUs;

    private boolean isLoading;

    private boolean timeOnly;

    private boolean ignoreBatteryStatus;

    BufferLoadControl(BufferConfiguration bufferConfiguration) {
        this(bufferConfiguration, null, null);
    }

    private BufferLoadControl(BufferConfiguration bufferConfiguration, LoadStateListener loadStateListener, Handler handler) {
        // trimOnReset is true, so the reset in resetLoadingState also trims the memory the
        // allocator holds.
        this.allocator = new DefaultAllocator(true, bufferConfiguration.bufferSegmentSize);
        this.handler = handler;
        this.listener = loadStateListener;
        this.priorityTaskManager = new PriorityTaskManager();
        applyConfiguration(bufferConfiguration);
    }

    /**
     * Every time value is stored in microseconds, e.g. a lowMediaTimeMs of 15000 becomes
     * 15,000,000; targetBufferSize reaches the allocator only at the next onTracksSelected.
     */
    public void applyConfiguration(BufferConfiguration bufferConfiguration) {
        this.targetBufferSize = bufferConfiguration.bufferSizeBytes;
        this.lowWaterUs = bufferConfiguration.lowMediaTimeMs * 1000L;
        this.highWaterUs = bufferConfiguration.highMediaTimeMs * 1000L;
        this.minBufferUs = bufferConfiguration.minPlaybackStartMs * 1000L;
        this.startBufferUs = bufferConfiguration.minRebufferStartMs * 1000L;
        this.timeOnly = bufferConfiguration.prioritizeTimeOverSizeThresholds;
        this.ignoreBatteryStatus = bufferConfiguration.drainWhileCharging;
        this.backBufferUs = bufferConfiguration.backBufferDuration * 1000L;
    }

    @Override
    public void onPrepared() {
        resetLoadingState(false);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Pushes the current byte budget into the allocator on each track change, so a later
        // applyConfiguration takes effect here.
        allocator.setTargetBufferSize(targetBufferSize);
    }

    @Override
    public void onStopped() {
        resetLoadingState(true);
    }

    @Override
    public void onReleased() {
        resetLoadingState(true);
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        return backBufferUs;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        // The rebuffer threshold applies after a stall and the start threshold otherwise; this
        // local shadows the field of the same name.
        long minBufferUs = rebuffering ? this.startBufferUs : this.minBufferUs;
        // A threshold of zero or less starts playback at once. Otherwise playback starts when
        // enough time is buffered or, unless timeOnly is set, when the allocator already holds
        // targetBufferSize bytes, even with less time buffered.
        return minBufferUs <= 0 || bufferedDurationUs >= minBufferUs || !this.timeOnly && this.allocator.getTotalBytesAllocated() >= this.targetBufferSize;
    }

    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        // Compute the desired state.
        // < low -> fill
        // > high -> drain
        // = > inBetween
        int desiredState = bufferedDurationUs > highWaterUs ? 0 : (bufferedDurationUs < lowWaterUs ? 2 : 1);

        boolean sizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;

        // Captured before the battery check, so the transition tests below compare against the
        // state left by the previous call.
        boolean wasLoading = isLoading;

        if (desiredState == 1) {
            // In the middle band, a charging or full battery forces the flag on, so filling
            // continues toward high water unless the byte budget is reached.
            if (!this.ignoreBatteryStatus) {

                boolean pluggedIn = false;
                if (batteryChangedFilter == null) {
                    batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                }
                // Registering a null receiver only returns the sticky battery intent without
                // subscribing; a null result leaves pluggedIn false.
                Intent batteryChanged = PlayerSDK.getContext().registerReceiver(null, batteryChangedFilter);
                if (batteryChanged != null) {
                    int status = batteryChanged.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    pluggedIn = status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL;
                }

                if (pluggedIn) {
                    isLoading = true;
                }
            }
        }

        if (timeOnly) {
            // In time-only mode loading always happens below low water and stops above high water.
            // In the middle band it continues only while already loading and under the byte
            // budget.
            isLoading = desiredState == 2 || (desiredState == 1 && isLoading && !sizeReached);
        } else {
            // In size-aware mode, reaching targetBufferSize stops loading even below low water,
            // unless buffered time is under the playback start threshold, which forces loading in
            // any band.
            isLoading = (!sizeReached && (desiredState == 2 || (desiredState == 1 && isLoading)) || bufferedDurationUs < minBufferUs);
        }


        // Add and remove run only on transitions, so this instance keeps at most one
        // PRIORITY_PLAYBACK entry in the manager.
        if (isLoading != wasLoading) {
            if (isLoading) {
                priorityTaskManager.add(C.PRIORITY_PLAYBACK);
            } else {
                priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
            }
        }

        if (isLoading != wasLoading) {
            Logger.log("LoadControl", String.format("Loading state changed to '%s'. C:%s Low:%s High:%s",
                    isLoading ? "fill" : "drain",
                    Strings.formatDuration(bufferedDurationUs, TimeUnit.MICROSECONDS),
                    Strings.formatDuration(lowWaterUs, TimeUnit.MICROSECONDS),
                    Strings.formatDuration(highWaterUs, TimeUnit.MICROSECONDS)));

            final boolean loading = isLoading;
            final boolean upward = desiredState == 2;
            if (handler != null && listener != null) {
                final int allocated = allocator.getTotalBytesAllocated();
                final float progress = targetBufferSize != 0
                        ? allocated / (float) targetBufferSize
                        : 0;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadStateListener l = listener;
                    }
                });
            }
        }

        return isLoading;
    }

    /**
     * Created on the first middle-band battery check and reused afterwards.
     */
    private IntentFilter batteryChangedFilter;
    private void resetLoadingState(boolean reset) {
        // Removing only when loading keeps each add paired with exactly one remove.
        if (isLoading) {
            priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
        }
        isLoading = false;
        if (reset) {
            allocator.reset();
        }
    }

}
