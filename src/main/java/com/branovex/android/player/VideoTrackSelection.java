/*
 * Chooses which video track ExoPlayer loads next by handing each decision to one of four pluggable
 * algorithms, picked once at construction from the configured method number. The constructor sets
 * an initial decision: a manual format match if one exists, otherwise the algorithm's first
 * answer, which can optionally be frozen as manual. updateSelectedTrack refreshes the decision
 * before loads, steps around blacklisted tracks, logs the result and reports it to the player's
 * event dispatcher; evaluateQueueSize may decide early and drop queued low-resolution chunks. The
 * two methods share the selection field and the selectionPinned flag, so a decision made during
 * queue evaluation is reused by later updates until a queue evaluation clears the flag.
 * Configuration, buffer settings and playback speed come from a PlayerContext, which reads live
 * values from the player when one exists and falls back to defaults otherwise.
 */
package com.branovex.android.player;

import android.os.SystemClock;

import com.branovex.abr.gen.BitrateInfo;
import com.branovex.abr.gen.CommonAbr;
import com.branovex.abr.gen.Configuration2;
import com.branovex.abr.gen.Format2;
import com.branovex.abr.gen.State;
import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConstants;
import com.branovex.utils.Durations;
import com.branovex.logging.Logger;
import com.branovex.utils.Strings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class VideoTrackSelection extends BaseTrackSelection {

    /**
     * Source of player, configuration and speed; the inner algorithm classes read it directly
     * through the enclosing instance.
     */
    private final PlayerContext context;
    /**
     * Fixed for the life of this selection, so a later change to AbrConfiguration.method only
     * affects selections created afterwards.
     */
    private final AbrAlgorithm algorithm;

    /**
     * Starts at C.INDEX_UNSET so the constructor can tell whether a manual match was found. A
     * negative bitrateEstimate means no measured estimate, and logging and reporting replace it
     * with maxInitialBitrate.
     */
    private SelectionDecision selection = new SelectionDecision(C.INDEX_UNSET, 0, "", -1L);
    /**
     * Set when evaluateQueueSize has just made a fresh decision, which makes updateSelectedTrack
     * skip its own selectDecision call. Only evaluateQueueSize's early returns clear it again.
     */
    private boolean selectionPinned = false;

    VideoTrackSelection(TrackGroup trackGroup, int[] tracks, PlayerContext context) {
        super(trackGroup, tracks);
        this.context = context;
        AbrConfiguration abrConfiguration = context.abrConfiguration();
        // Method values 2, 3 and 4 pick the iterating, flip and C-ABR algorithms; every other
        // value falls back to the bandwidth algorithm.
        switch (abrConfiguration.method) {
            case 2:
                algorithm = new IteratingAlgorithm(this);
                break;
            case 3:
                algorithm = new FlipAlgorithm(this);
                break;
            case 4:
                algorithm = new CabrAlgorithm(this);
                break;
            default:
                algorithm = new BandwidthAlgorithm(this);
        }

        // Manual initial format selection
        if (abrConfiguration.manualSelection != null) {
            // findManualIndex returns C.INDEX_UNSET when no track matches, so the next step falls
            // through to the algorithm.
            selection = new SelectionDecision(findManualIndex(abrConfiguration), C.SELECTION_REASON_MANUAL, "", -1L);
        }

        // Get an initial selection from the ABR algorithm
        if (selection.index < 0) {
            // Called with position 0, an empty buffer, Long.MIN_VALUE as the time and no chunk
            // iterators. The current index is still negative here, so BandwidthAlgorithm skips its
            // buffer-duration hysteresis on this first call.
            selection = algorithm.selectDecision(0, 0, Long.MIN_VALUE, null);
        }

        // Relabelling the first decision as manual makes updateSelectedTrack return early on every
        // call and makes evaluateQueueSize keep the whole queue, so the track stays fixed for the
        // rest of playback.
        if (abrConfiguration.keepInitialSelection) {
            SelectionDecision initial = selection;
            selection = new SelectionDecision(initial.index, C.SELECTION_REASON_MANUAL, "Keep-Initial", initial.bitrateEstimate);
        }
    }

    @Override
    public int getSelectedIndex() {
        // Index into this selection's tracks, which BaseTrackSelection orders from highest to
        // lowest bitrate.
        return selection.index;
    }

    @Override
    public int getSelectionReason() {
        return selection.reason;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
        AbrConfiguration abrConfiguration = context.abrConfiguration();
        // A manual reason only short-circuits the update while manual selection or keep-initial is
        // still configured. If the configuration has changed since, the selection is evaluated
        // again.
        if (selection.reason == C.SELECTION_REASON_MANUAL && (abrConfiguration.manualSelection != null || abrConfiguration.keepInitialSelection)) {
            logSelection(bufferedDurationUs);
            PlayerController player = context.player;
            if (player != null) {
                // Unlike the adaptive path below, this reports the player's live meter reading
                // rather than the estimate stored in the decision.
                long bitrateEstimate = player.bandwidthMeter.getBitrateEstimate();
                player.getEventDispatcher().onTrackSelected(player, selection.index, C.SELECTION_REASON_MANUAL, "Manual Selection", bufferedDurationUs, bitrateEstimate);
            }
            return;
        }

        // Monotonic time since boot, so wall-clock changes do not disturb algorithms that compare
        // decision times.
        final long nowMs = SystemClock.elapsedRealtime();
        // Evaluate again unless evaluateQueueSize already made the selection
        if (!selectionPinned) {
            // Chunk iterators are passed only on this path. CabrAlgorithm uses them to measure
            // chunk length, and when they are null it resets its evaluation counter.
            selection = algorithm.selectDecision(playbackPositionUs, bufferedDurationUs, nowMs, mediaChunkIterators);
        }

        // Checks the chosen track against BaseTrackSelection's blacklist, using the same time as
        // the decision.
        if (isBlacklisted(selection.index, nowMs)) {
            // Find a non blacklisted index
            int target;
            // Walks downward toward index 0, which holds higher-bitrate tracks, and stops at the
            // first track that is not blacklisted; the loop body is empty because the header does
            // all the work. Example: chosen 2, tracks 2 and 1 blacklisted, so target ends at 0.
            for (target = selection.index; target >= 0 && isBlacklisted(target, nowMs); target--) {
            }
            // All lower indices are blacklisted, check the higher ones
            if (target < 0) {
                // Only reached when every index from the chosen one down to 0 is blacklisted; it
                // then walks upward toward lower-bitrate tracks. Example: four tracks, chosen 1,
                // tracks 0 and 1 blacklisted, so target ends at 2.
                for (target = selection.index; target < length() && isBlacklisted(target, nowMs); target++) {
                }
            }

            SelectionDecision initial = selection;
            // Keeps the original reason and estimate. selection.index in the text is still the old
            // index, because the assignment happens after the string is built.
            selection = new SelectionDecision(target, initial.reason, "Current selection blacklisted switch from " + selection.index + " to " + target, initial.bitrateEstimate);
        }

        logSelection(bufferedDurationUs);

        {
            final PlayerController player = context.player;
            if (player != null) {
                // A negative estimate marks an initial decision with no measurement, and
                // maxInitialBitrate is reported in its place. For example, a C.LENGTH_UNSET
                // estimate of -1 is reported as maxInitialBitrate.
                final long bitrateEstimate = selection.bitrateEstimate < 0 ? abrConfiguration.maxInitialBitrate : selection.bitrateEstimate;
                player.getEventDispatcher().onTrackSelected(player, selection.index, selection.reason, selection.reasonText, bufferedDurationUs, bitrateEstimate);
            }
        }

    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        // Returning queue.size() tells ExoPlayer to discard nothing. Clearing the pin makes the
        // next update evaluate again.
        if (queue.isEmpty() || selection.reason == C.SELECTION_REASON_MANUAL) {
            selectionPinned = false;
            return queue.size();
        }

        AbrConfiguration abrConfiguration = context.abrConfiguration();

        // Keeping queue.size() means every queued chunk is kept; the value is lowered only when a
        // replaceable chunk is found.
        int minQueueDiscardIndex = queue.size();
        final float playbackSpeed = context.playbackSpeed();
        // Durations are converted to playout time at the current speed, so at 2x speed 10 s of
        // queued media counts as 5 s against this threshold.
        final long discardThreshold = abrConfiguration.minDurationToRetainAfterDiscardUs;
        {
            // Nothing is discarded while the buffer is below the discard threshold
            long bufferedDurationUs = Util.getPlayoutDurationForMediaDuration(queue.get(queue.size() - 1).endTimeUs - playbackPositionUs, playbackSpeed);
            if (bufferedDurationUs < discardThreshold) {
                selectionPinned = false;
                return minQueueDiscardIndex;
            }

            // This decision replaces the current selection immediately and is pinned, so following
            // updates reuse it. No chunk iterators are available here.
            selection = algorithm.selectDecision(playbackPositionUs, bufferedDurationUs, SystemClock.elapsedRealtime(), null);
            selectionPinned = true;

            // The format just chosen is the baseline that queued chunks are compared against.
            final Format currentFormat = getFormat(selection.index);
            // A manual reason from the algorithm leaves the queue intact.
            if (selection.reason != C.SELECTION_REASON_MANUAL) {
                // Find a chunk to be replaced by a higher quality format
                for (int i = 0; i < queue.size(); i++) {
                    MediaChunk chunk = queue.get(i);
                    Format format = chunk.trackFormat;
                    // It's a low format, it's beyond the discard threshold and it's not UHD/2K - replace it
                    long durationBeforeThisPlayoutTime = Util.getPlayoutDurationForMediaDuration(chunk.startTimeUs - playbackPositionUs, playbackSpeed);
                    // A chunk qualifies only if it starts at least the discard threshold ahead,
                    // has lower bitrate and lower height than the chosen format, and has known
                    // dimensions below 1280x720. Example: threshold 10 s, chosen 1080p at 5
                    // Mbit/s, queued 480p at 1 Mbit/s starting 12 s ahead, so it is discarded; a
                    // 720p chunk never qualifies.
                    if (durationBeforeThisPlayoutTime >= discardThreshold && format.bitrate < currentFormat.bitrate && format.height != Format.NO_VALUE && format.height < 720 && format.width != Format.NO_VALUE && format.width < 1280 && format.height < currentFormat.height) {
                        minQueueDiscardIndex = i;
                        break;
                    }
                }
            }
        }

        return minQueueDiscardIndex;
    }

    /**
     * Returns the first track that isSameFormat matches, so among duplicates the lowest index
     * wins.
     */
    private int findManualIndex(final AbrConfiguration abrConfiguration) {
        if (abrConfiguration.manualSelection == null) {
            return C.INDEX_UNSET;
        }
        for (int i = 0; i < this.length; i++) {
            final Format f = getFormat(i);
            if (isSameFormat(abrConfiguration.manualSelection, f)) {
                return i;
            }
        }
        // A failed match is logged and yields C.INDEX_UNSET, which lets the constructor fall back
        // to the algorithm.
        Logger.error("VideoTrackSelection", "No format matches manual format selection: " + describeFormat(abrConfiguration.manualSelection));
        return C.INDEX_UNSET;
    }

    /**
     * Writes one info line per decision: the reason, the buffer against the load-control marks,
     * allocator fill, bandwidth, the quality-change duration limits, the index out of the track
     * count, and the chosen format.
     */
    private void logSelection(long bufferedDurationUs) {
        AbrConfiguration c = context.abrConfiguration();
        BufferLoadControl loadControl = context.loadControl();
        Logger.info("VideoTrackSelection", String.format(Locale.ENGLISH, "Track selection [T: %s (%s)] [BT: %s] [BM: %s] [BE: %s] [SB: %s/%s] [I: %d/%d] [F: %s]",
                SdkConstants.describeSwitchReason(selection.reason),
                selection.reasonText,
                describeBuffer(bufferedDurationUs, loadControl),
                describeAllocator(loadControl),
                describeBandwidth(selection.bitrateEstimate, c),
                Strings.formatDuration(c.minDurationForQualityIncreaseUs, TimeUnit.MICROSECONDS),
                Strings.formatDuration(c.maxDurationForQualityDecreaseUs, TimeUnit.MICROSECONDS),
                selection.index, tracks.length, describeFormat(getSelectedFormat())));
    }

    /**
     * Matches on width, height, bitrate, codecs (compared null-tolerantly through Util.areEqual)
     * and frame rate, using exact float equality. Formats that differ only in other fields count
     * as the same.
     */
    static boolean isSameFormat(final Format f1, final Format f2) {
        return
                f1.width == f2.width &&
                        f1.height == f2.height &&
                        f1.bitrate == f2.bitrate &&
                        Util.areEqual(f1.codecs, f2.codecs) &&
                        f1.frameRate == f2.frameRate;

    }


    /**
     * Without a load control, only the current buffer is shown; otherwise the low and high water
     * marks are added as Min and Max.
     */
    private static String describeBuffer(long bufferedUs, BufferLoadControl loadControl) {
        if (loadControl != null) {
            return String.format("C:%s|Min:%s|Max:%s", Strings.formatDuration(bufferedUs, TimeUnit.MICROSECONDS), Strings.formatDuration(loadControl.lowWaterUs, TimeUnit.MICROSECONDS), Strings.formatDuration(loadControl.highWaterUs, TimeUnit.MICROSECONDS));
        } else {
            return String.format("C:%s", Strings.formatDuration(bufferedUs, TimeUnit.MICROSECONDS));
        }
    }

    /**
     * Shows allocator fill as a percentage of the load control's target size. Example: 6 MB
     * allocated of a 24 MB target prints 25.00%.
     */
    private static String describeAllocator(BufferLoadControl loadControl) {
        if (loadControl != null && loadControl.getAllocator() != null) {
            final int max = loadControl.targetBufferSize;
            final int current = loadControl.getAllocator().getTotalBytesAllocated();
            final double fraction = (double) current / (double) max * 100f;
            return String.format(Locale.ENGLISH, "%.2f%% C:%s|T:%s", fraction, Strings.formatBytes(loadControl.getAllocator().getTotalBytesAllocated()), Strings.formatBytes(max));
        } else {
            return "";
        }
    }

    /**
     * Tolerates null so that logging can run before any format is selected.
     */
    private static String describeFormat(Format format) {
        if (format == null) {
            return "Format{null}";
        }
        return String.format(Locale.ENGLISH, "%dx%d @ %s %s %.2f fps", format.width, format.height, Strings.formatBitrate(format.bitrate), format.codecs, format.frameRate);
    }

    /**
     * A negative estimate means no measurement, so the initial bitrate is printed. Otherwise the
     * first figure is the estimate times (2 - bandwidthFraction): a 4 Mbit/s estimate with
     * fraction 0.75 prints 5 Mbit/s, followed by the estimate itself and the fraction.
     */
    private static String describeBandwidth(long estimate, AbrConfiguration config) {
        final String bitrate;
        if (estimate < 0) {
            bitrate = Strings.formatBitrate(config.maxInitialBitrate) + " (Initial)";
        } else {
            bitrate = String.format(Locale.ENGLISH, "%s (Effective: %s Fraction: %.2f)", Strings.formatBitrate((long) ((double) estimate * (1.0 - config.bandwidthFraction + 1.0))), Strings.formatBitrate(estimate), config.bandwidthFraction);
        }
        return bitrate;
    }

    /**
     * Immutable result of one algorithm call: track index, ExoPlayer selection reason, free text
     * for logs and events, and the bitrate estimate used, which is negative when there was none.
     */
    static final class SelectionDecision {
        final int index;
        final int reason;
        final String reasonText;
        final long bitrateEstimate;

        SelectionDecision(int index, int reason, String reasonText, long bitrateEstimate) {
            this.index = index;
            this.reason = reason;
            this.reasonText = reasonText;
            this.bitrateEstimate = bitrateEstimate;
        }
    }

    /**
     * An AbrAlgorithm selects formats for {@link VideoTrackSelection}
     */
    abstract class AbrAlgorithm {
        /**
         * Every constructor in this file passes the enclosing selection, so this is the same
         * object whose formats and current decision the algorithm reads.
         */
        VideoTrackSelection selection;

        AbrAlgorithm(VideoTrackSelection selection) {
            this.selection = selection;
        }

        /**
         * Selects a format for playback.
         *
         * @param playbackPositionUs   The position of the player
         * @param bufferedDurationUs   The duration in microseconds to the playout head of the network downloader
         * @param nowMs                The time when the decision is made.
         * @param future               An array of MediaChunkIterator to forecast future chunks.
         * @return                     an SelectionDecision for the next format
         */
        abstract SelectionDecision selectDecision(long playbackPositionUs, long bufferedDurationUs, long nowMs, MediaChunkIterator[] future);

        /**
         * Evaluates if a download should be aborted
         *
         * @param playbackPositionUs   The position of the player
         * @param bufferedDurationUs   The duration in microseconds to the playout head of the network downloader
         * @param nowMs                The time of the evaluation.
         * @return true if the download should be aborted
         */
        abstract boolean shouldAbort(long playbackPositionUs, long bufferedDurationUs, long nowMs);
    }

    /**
     * Picks the highest-bitrate track whose bitrate, scaled by playback speed, fits within a
     * fraction of the measured bandwidth, with buffer-based hysteresis that holds the current
     * track.
     */
    final class BandwidthAlgorithm extends AbrAlgorithm {

        private final BandwidthMeter bandwidthMeter;

        BandwidthAlgorithm(VideoTrackSelection selection) {
            super(selection);
            // Reuses the player's meter when it already has a delegate, so this algorithm does not
            // install a second meter.
            if (context.player != null && context.player.bandwidthMeter.delegate != null) {
                bandwidthMeter = context.player.bandwidthMeter;
            } else {
                // Otherwise builds a meter whose first estimate is exactly maxInitialBitrate;
                // selectDecision relies on that exact value to recognise the initial state.
                bandwidthMeter = new DefaultBandwidthMeter.Builder(PlayerSDK.getContext())
                        .setSlidingWindowMaxWeight(context.abrConfiguration().percentileWeight)
                        .setInitialBitrateEstimate(context.abrConfiguration().maxInitialBitrate)
                        .build();
                // Hook our bandwidth meter up to the player's bandwidth meter
                if (context.player != null) {
                    context.player.bandwidthMeter.setDelegate(bandwidthMeter);
                }
            }
        }

        @Override
        SelectionDecision selectDecision(long playbackPositionUs, long bufferedDurationUs, long nowMs, MediaChunkIterator[] future) {

            // The enclosing selection's current decision, read before it is replaced.
            final int currentIndex = selection.selection.index;

            final AbrConfiguration abrConfiguration = context.abrConfiguration();
            final long bitrateEstimate = bandwidthMeter.getBitrateEstimate();
            // Any estimate equal to maxInitialBitrate, including the meter's starting value,
            // counts as initial, and initial estimates are used unscaled.
            final boolean isInitialBitrate = bitrateEstimate == abrConfiguration.maxInitialBitrate;
            // Measured estimates are scaled down, for example 8 Mbit/s with a fraction of 0.75
            // gives 6 Mbit/s.
            long effectiveBitrate =
                    isInitialBitrate ? abrConfiguration.maxInitialBitrate : (long) (bitrateEstimate * abrConfiguration.bandwidthFraction);
            final int ratioSelectedIndex;

            // Manual selection of the initial index - if it is set then we return this index
            if (isInitialBitrate && abrConfiguration.initialTrackSelection == -1000) {
                // Sentinel -1000 selects the last index (the lowest bitrate), -2000 selects index
                // 0, and a non-negative value is used directly as the index; all three report an
                // estimate of -1.
                return new SelectionDecision(selection.length - 1, C.SELECTION_REASON_INITIAL, "Manual initial Lowest Quality", -1);
            } else if (isInitialBitrate && abrConfiguration.initialTrackSelection == -2000) {
                return new SelectionDecision(0, C.SELECTION_REASON_INITIAL, "Manual initial Highest Quality", -1);
            } else if (isInitialBitrate && abrConfiguration.initialTrackSelection >= 0) {
                return new SelectionDecision(abrConfiguration.initialTrackSelection, C.SELECTION_REASON_INITIAL, "Manual initial Index " + abrConfiguration.initialTrackSelection, -1);
            } else {
                // Reached for measured estimates, and for initial ones when initialTrackSelection
                // holds another negative value; in that case maxInitialBitrate is compared
                // unscaled.
                int i = 0;
                // Scale the bitrate by the playback speed, fall back to the last index if nothing fits
                float playbackSpeed = context.playbackSpeed();
                // Example: bitrates 6, 3 and 1 Mbit/s at speed 1.5 with 4 Mbit/s effective. 9 and
                // 4.5 both exceed 4, and the loop ends at i = 2 without testing it.
                for (; i < selection.length - 1; i++) {
                    if (Math.round(selection.getFormat(i).bitrate * playbackSpeed) <= effectiveBitrate) {
                        break;
                    }
                }
                ratioSelectedIndex = i;
            }

            // We stay in the current state - check if we need to switch
            if (currentIndex >= 0) {
                final Format currentFormat = selection.getFormat(currentIndex);
                final Format selectedFormat = selection.getFormat(ratioSelectedIndex);

                // Special duration checks
                if (selectedFormat.bitrate > currentFormat.bitrate && bufferedDurationUs < abrConfiguration.minDurationForQualityIncreaseUs) {
                    // An upswitch waits until the buffer reaches minDurationForQualityIncreaseUs;
                    // with a 10 s limit and 6 s buffered, the current track stays.
                    return new SelectionDecision(currentIndex, C.SELECTION_REASON_ADAPTIVE, "Unchanged because Buffer < Min-Duration-For-Quality-Increase", effectiveBitrate);
                }

                if (selectedFormat.bitrate < currentFormat.bitrate && bufferedDurationUs >= abrConfiguration.maxDurationForQualityDecreaseUs) {
                    // A downswitch is suppressed while at least maxDurationForQualityDecreaseUs is
                    // buffered; with 25 s buffered against a 25 s limit, the current track is
                    // kept.
                    return new SelectionDecision(currentIndex, C.SELECTION_REASON_ADAPTIVE, "Unchanged because Buffer >= Max-Duration-For-Quality-Decrease", effectiveBitrate);
                }
            }

            // Initial decisions report C.LENGTH_UNSET, which updateSelectedTrack replaces with
            // maxInitialBitrate.
            return new SelectionDecision(ratioSelectedIndex, isInitialBitrate ? C.SELECTION_REASON_INITIAL : C.SELECTION_REASON_ADAPTIVE, "Bandwidth Based", isInitialBitrate ? C.LENGTH_UNSET : effectiveBitrate);
        }

        @Override
        boolean shouldAbort(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
            // Never requests an abort.
            return false;
        }
    }


    /**
     * Cycles through the tracks from the last index down to 0 and wraps, one step per decision.
     */
    final class IteratingAlgorithm extends AbrAlgorithm {
        int iterationIndex = -1;

        IteratingAlgorithm(VideoTrackSelection selection) {
            super(selection);
        }

        @Override
        SelectionDecision selectDecision(long playbackPositionUs, long bufferedDurationUs, long nowMs, MediaChunkIterator[] future) {
            // Example with 3 tracks: -1 becomes -2 and wraps to 2, then the sequence continues 1,
            // 0, 2, and so on.
            iterationIndex = iterationIndex - 1;
            if (iterationIndex < 0) {
                iterationIndex = this.selection.tracks.length - 1;
            }
            // An estimate of 0 is non-negative, so logs and events report 0 rather than the
            // initial bitrate.
            return new SelectionDecision(iterationIndex, C.SELECTION_REASON_ADAPTIVE, "Iterating", 0L);
        }

        @Override
        boolean shouldAbort(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
            return false;
        }
    }

    /**
     * Alternates between the last (lowest-bitrate) track and index 0 on each decision, starting
     * with the last.
     */
    final class FlipAlgorithm extends AbrAlgorithm {
        int lastIndex = -1;

        FlipAlgorithm(VideoTrackSelection selection) {
            super(selection);
        }

        @Override
        SelectionDecision selectDecision(long playbackPositionUs, long bufferedDurationUs, long nowMs, MediaChunkIterator[] future) {
            // With a single track, both branches yield 0.
            lastIndex = (lastIndex == -1 || lastIndex == 0) ? this.selection.length - 1 : 0;
            return new SelectionDecision(lastIndex, C.SELECTION_REASON_ADAPTIVE, "Flip", 0L);
        }

        @Override
        boolean shouldAbort(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
            return false;
        }
    }

    /**
     * Hands decisions to a native CommonAbr instance. Before every evaluation or abort check, it
     * refreshes a State object that mirrors player, buffer and configuration values.
     */
    final class CabrAlgorithm extends AbrAlgorithm {

        /**
         * Installed as the player's meter delegate; its sample listener drives abort checks while
         * data arrives.
         */
        private final TransferBandwidthMeter nativeEstimator;
        /**
         * Null when native creation failed; every decision then returns index 0.
         */
        private CommonAbr nbaAlgorithm;
        /**
         * Native view of the tracks and of the last decision. It is written in selectDecision and
         * shouldAbort under this object's lock.
         */
        private State nativeState = new State();
        /**
         * Length of the most recent chunk seen through the iterators, kept between calls,
         * including calls that pass no iterators.
         */
        long lastChunkDurationMs = 0;
        /**
         * Native quality index chosen by an abort, or -1 when none is waiting.
         */
        private long pendingIndex = -1;

        CabrAlgorithm(VideoTrackSelection selection) {
            super(selection);

            // Add lowest quality first
            for (int i = this.selection.length - 1; i >= 0; i--) {
                // Native index 0 is therefore the last track, and toQualityIndex maps native
                // indices back to track order.
                final Format format = this.selection.getFormat(i);
                final Format2 nativeFormat = new Format2();
                nativeFormat.setBitrate(format.bitrate);
                nativeFormat.setHeight(format.height);
                nativeFormat.setWidth(format.width);
                nativeState.addFormat(nativeFormat);
            }

            // The estimator takes the same bandwidth fraction, percentile weight and initial
            // bitrate that the configuration supplies to the other algorithms.
            nativeEstimator = new TransferBandwidthMeter.Builder()
                    .setBandwidthFraction(context.abrConfiguration().bandwidthFraction)
                    .setPercentileWeight(context.abrConfiguration().percentileWeight)
                    .setDefaultBitrateEstimate(context.abrConfiguration().maxInitialBitrate)
                    .setEventSource(context.player)
                    .setSampleListener(new TransferBandwidthMeter.SampleListener() {
                        @Override
                        public void onSample(long elapsedMs, long bytes, long dataLength) {
                            final AbrConfiguration abrConfiguration = context.abrConfiguration();
                            // Abort checks are skipped while a manual format is in force.
                            if (VideoTrackSelection.this.selection.reason == C.SELECTION_REASON_MANUAL && abrConfiguration != null && abrConfiguration.manualSelection != null) {
                                return;
                            }
                            // A true result cancels loading on the renderer's current stream, if
                            // the renderer and stream exist.
                            if (algorithm.shouldAbort(dataLength, bytes, elapsedMs) && context.renderer != null) {
                                final SampleStream stream = context.renderer.getStream();
                                if (stream != null) {
                                    stream.cancelLoading();
                                }
                            }
                        }
                    })
                    .build();

            if (context.player != null) {
                // Replaces any earlier delegate on the player's meter, including one a
                // BandwidthAlgorithm installed.
                context.player.bandwidthMeter.setDelegate(nativeEstimator);
            }


            nbaAlgorithm = new CommonAbr();
            Configuration2 configuration = new Configuration2();

            // Durations go to the native side as millisecond strings; the other entries are fixed
            // values or configured penalty and sample settings.
            configuration.put("minDurationQualityIncreaseMs", String.valueOf(Durations.toMs(context.abrConfiguration().minDurationForQualityIncreaseUs)));
            configuration.put("maxDurationQualityDecreaseMs", String.valueOf(Durations.toMs(context.abrConfiguration().maxDurationForQualityDecreaseUs)));
            configuration.put("abortedDownloadPenalty", "0.2");
            configuration.put("abortedDownloadRecovery", "0.05");
            configuration.put("bufferDegradationPenalty", String.valueOf(context.abrConfiguration().degradationPenalty));
            configuration.put("bufferDegradationRecovery", String.valueOf(context.abrConfiguration().degradationRecovery));
            configuration.put("bufferDegradationSampleSize", String.valueOf(context.abrConfiguration().minDegradationSamples));
            configuration.put("bufferDegregationSlope", "-0.05");
            configuration.put("bandwidthFractionWhenBelowMinDuration", "1.0");
            configuration.put("permitMultipleAborts", "false");

            // On failure the object stays in place, but each selectDecision returns index 0 with
            // an unknown reason.
            if (!nbaAlgorithm.create("NBA", configuration)) {
                Logger.warn("VideoTrackSelection", "Can't create common NBA algorithm, the ABR will not work");
                nbaAlgorithm = null;
            }
        }

        @Override
        SelectionDecision selectDecision(long playbackPositionUs, long bufferedDurationUs, long nowMs, MediaChunkIterator[] future) {

            if (nbaAlgorithm == null) {
                // Index 0 is the highest-bitrate track, and the -1 estimate makes reporting fall
                // back to maxInitialBitrate.
                return new SelectionDecision(0, C.SELECTION_REASON_UNKNOWN, "No C-ABR library loaded", -1);
            }

            // Manual selection of the initial index - if it is set then we return this index
            final BitrateInfo estimateBitrate = nativeEstimator.getEstimateBitrateInfo();

            // Uses the same initial-index rules as BandwidthAlgorithm, keyed on the estimator
            // still holding its default; any other setting falls through to native evaluation.
            if (estimateBitrate.isDefault()) {
                if (context.abrConfiguration().initialTrackSelection == -1000) {
                    return new SelectionDecision(selection.length - 1, C.SELECTION_REASON_INITIAL, "Manual initial Lowest Quality", -1);
                } else if (context.abrConfiguration().initialTrackSelection == -2000) {
                    return new SelectionDecision(0, C.SELECTION_REASON_INITIAL, "Manual initial Highest Quality", -1);
                } else if (context.abrConfiguration().initialTrackSelection >= 0) {
                    return new SelectionDecision(context.abrConfiguration().initialTrackSelection, C.SELECTION_REASON_INITIAL, "Manual initial Index " + context.abrConfiguration().initialTrackSelection, -1);
                }
            }

            final long bitrateEstimate = (long) estimateBitrate.getBitrate();


            // A quality chosen by abortDownload in shouldAbort is applied once on the next
            // selection, without calling evaluate, and then cleared. It is read once, under the
            // same lock that shouldAbort sets it under.
            synchronized (this) {
                final long index = pendingIndex;
                if (index >= 0) {
                    // The bookkeeping matches the evaluation path below: the switch count rises
                    // only when the index actually changes.
                    if (index != nativeState.getCurrentBitrateIdx()) {
                        nativeState.setQualitySwitchCount(nativeState.getQualitySwitchCount() + 1);
                    }
                    nativeState.setPreviousBitrateIdx(nativeState.getCurrentBitrateIdx());
                    nativeState.setCurrentBitrateIdx((int) index);
                    pendingIndex = -1L;
                    // Reports reason value 10100 instead of one of ExoPlayer's standard reasons.
                    return new SelectionDecision(toQualityIndex(index), 10100, "C-ABR " + nativeState.getTriggerReason(), bitrateEstimate);
                }
            }

            // Get the length of the current chunk and report this to the C-ABR
            if (future != null) {
                // Takes the first iterator that can advance and has known start and end times.
                // next() moves that iterator on. Example: start 20,000,000 µs and end 24,000,000
                // µs gives 4000 ms.
                for (int i = 0; i < future.length; i++) {
                    MediaChunkIterator iterator = future[i];
                    if (iterator != null && iterator.next()) {
                        long start = iterator.getChunkStartTimeUs();
                        long end = iterator.getChunkEndTimeUs();
                        if (start >= 0 && end >= 0) {
                            lastChunkDurationMs = (end - start) / 1000;
                            break;
                        }
                    }
                }
            }

            // The whole State update and the evaluation run under the lock that shouldAbort also
            // takes, so a concurrent abort check cannot see a partly updated State.
            synchronized (this) {
                final boolean isSeeking;
                final long seekRange;
                boolean isBuffering = false;
                boolean isPlaying = true;

                final PlayerController player = context.player;
                if (player != null) {
                    isSeeking = player.seeking;
                    // The player position in milliseconds is sent as the seek range end.
                    seekRange = context.player.getPositionUs() / 1000;
                    isBuffering = player.state == PlayerController.State.Buffering;
                    // Pausing counts as playing. Without a player, playing is assumed and
                    // buffering is not.
                    isPlaying = player.state == PlayerController.State.Pausing || player.state == PlayerController.State.Playing;
                } else {
                    isSeeking = false;
                    seekRange = 0;
                }

                nativeState.setSeeking(isSeeking);
                nativeState.setPlaybackSpeed(context.playbackSpeed());
                nativeState.setMaxBufferSizeMs(context.bufferConfiguration().highMediaTimeMs);
                nativeState.setSeekRangeEndMs(seekRange);
                nativeState.setSafeBufferSizeMs(Durations.toMs(context.abrConfiguration().safeBufferSizeUs));
                nativeState.setChunkLengthMs(lastChunkDurationMs);
                nativeState.setDownloadTimeFactor(context.abrConfiguration().downloadTimeFactor);
                nativeState.setNowMs(nowMs);
                nativeState.setPlayheadMs(Durations.toMs(playbackPositionUs));
                // The previous buffer size is saved before the new one is written, so the native
                // side sees two consecutive samples.
                nativeState.setLastBufferSizeMs(nativeState.getCurrentBufferSizeMs());
                nativeState.setIsPlaying(isPlaying);

                // While the player is buffering, the buffer is reported as empty regardless of
                // bufferedDurationUs.
                if (isBuffering) {
                    nativeState.setCurrentBufferSizeMs(0);
                } else {
                    nativeState.setCurrentBufferSizeMs(Durations.toMs(bufferedDurationUs));
                }

                nativeState.setLastSegmentDownloadMs(nativeEstimator.transferDurationMs);

                // Returns a native index, in which 0 is the lowest bitrate.
                final long nextQuality = nbaAlgorithm.evaluate(nativeState, nativeEstimator);

                // Reset the read
                if (future == null) {
                    nativeState.setEvaluationCounter(0);
                }
                // The aborted-download count is cleared after every full evaluation.
                nativeState.setAbortedDownloadCount(0);

                if (nextQuality != nativeState.getCurrentBitrateIdx()) {
                    nativeState.setQualitySwitchCount(nativeState.getQualitySwitchCount() + 1);
                }
                nativeState.setPreviousBitrateIdx(nativeState.getCurrentBitrateIdx());
                nativeState.setCurrentBitrateIdx((int) nextQuality);

                // Converts back to track order. Default estimates report C.LENGTH_UNSET, so events
                // show maxInitialBitrate.
                return new SelectionDecision(toQualityIndex(nextQuality), estimateBitrate.isDefault() ? C.SELECTION_REASON_INITIAL : C.SELECTION_REASON_ADAPTIVE, "C-ABR " + nativeState.getTriggerReason(), estimateBitrate.isDefault() ? C.LENGTH_UNSET : bitrateEstimate);

            }

        }

        @Override
        boolean shouldAbort(long playbackPositionUs, long bufferedDurationUs, long nowMs) {

            final PlayerController player = context.player;

            // Stays 0 without a player, in which case the native buffer size and playhead are left
            // as they were.
            long bufferedUs = 0;
            if (player != null) {
                bufferedUs = player.getBufferedUs();
                // Do not abort because of no buffer
                if (bufferedUs < 0) {
                    return false;
                }
            }

            final long nextQuality;
            synchronized (this) {
                final boolean isSeeking;
                final long seekRange;
                // Fills the same fields as selectDecision, except that time comes from the clock
                // here and playhead and buffer come from the player.
                if (context.player != null) {
                    isSeeking = context.player.seeking;
                    seekRange = context.player.getPositionUs() / 1000;
                } else {
                    isSeeking = false;
                    seekRange = 0;
                }
                nativeState.setSeeking(isSeeking);
                nativeState.setPlaybackSpeed(context.playbackSpeed());
                nativeState.setMaxBufferSizeMs(context.bufferConfiguration().highMediaTimeMs);
                nativeState.setSeekRangeEndMs(seekRange);
                nativeState.setSafeBufferSizeMs(Durations.toMs(context.abrConfiguration().safeBufferSizeUs));
                nativeState.setChunkLengthMs(lastChunkDurationMs);
                nativeState.setDownloadTimeFactor(context.abrConfiguration().downloadTimeFactor);
                final long elapsedRealtimeMs = SystemClock.elapsedRealtime();
                nativeState.setNowMs(elapsedRealtimeMs);
                nativeState.setLastBufferSizeMs(nativeState.getCurrentBufferSizeMs());
                if (context.player != null) {
                    nativeState.setPlayheadMs(Durations.toMs(context.player.getPlayheadUs()));
                    nativeState.setCurrentBufferSizeMs(Durations.toMs(bufferedUs));
                }
                nativeState.setLastSegmentDownloadMs(nativeEstimator.transferDurationMs);

                // Consider a download an abort
                if (nbaAlgorithm != null) {
                    // Returns a native index; a value that differs from the current one means the
                    // running download should be aborted.
                    nextQuality = nbaAlgorithm.abortDownload(nativeState, nativeEstimator, playbackPositionUs, bufferedDurationUs, nowMs);
                } else {
                    nextQuality = nativeState.getCurrentBitrateIdx();
                }

                // The chosen index is parked in pendingIndex for the next selectDecision, which
                // applies it without evaluating. The State's current index is not changed here.
                if (nextQuality != nativeState.getCurrentBitrateIdx()) {
                    Logger.error("VideoTrackSelection", "Abort download with trigger " + nativeState.getTriggerReason() + " buffer " + nativeState.getCurrentBufferSizeMs() + " local " + bufferedUs + " Estimate: " + Strings.formatBitrate(nativeEstimator.getEstimateBps()));
                    pendingIndex = nextQuality;
                    return true;
                }
            }
            // Any earlier pending index is cleared whenever this check does not abort.
            pendingIndex = -1L;

            return false;
        }

        /**
         * Maps native order back to track order: with 5 tracks, native 0 becomes 4 and native 4
         * becomes 0.
         */
        private int toQualityIndex(long quality) {
            return this.selection.length - 1 - (int) quality;
        }
    }

    /**
     * Every selection it creates shares one PlayerContext, so all of them read the same player and
     * renderer.
     */
    public final static class VideoTrackSelectionFactory implements TrackSelection.Factory {

        private final PlayerContext context;

        VideoTrackSelectionFactory() {
            // Without a player, the context builds its own default configurations.
            this(null, null);
        }

        VideoTrackSelectionFactory(PlayerController player, Renderer renderer) {
            context = new PlayerContext(player, renderer);
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
            return new VideoTrackSelection(group, tracks, context);
        }
    }

    /**
     * Resolves values from the live player when there is one, so changes made on the player are
     * seen on the next call; otherwise it serves defaults built once.
     */
    final static class PlayerContext {
        final PlayerController player;
        final Renderer renderer;

        private final BufferLoadControl loadControl;
        private final AbrConfiguration abrConfiguration;
        private final BufferConfiguration bufferConfiguration;

        private PlayerContext(PlayerController player, Renderer renderer) {
            this.player = player;
            this.renderer = renderer;
            // Set up a load control and default configurations when no player exists.
            if (player == null) {
                loadControl = new BufferLoadControl(new BufferConfiguration());
                abrConfiguration = new AbrConfiguration.Builder().build();
                BufferConfiguration.Builder builder = new BufferConfiguration.Builder();
                // The configuration is created from the builder's size and time thresholds, and
                // the builder's remaining defaults are then copied field by field.
                bufferConfiguration = new BufferConfiguration(builder.bufferSizeBytes, builder.lowMediaTimeMs, builder.highMediaTimeMs);
                bufferConfiguration.minPlaybackStartMs = builder.minPlaybackStartMs;
                bufferConfiguration.minRebufferStartMs = builder.minRebufferStartMs;
                bufferConfiguration.bufferSegmentSize = builder.bufferSegmentSize;
                bufferConfiguration.prioritizeTimeOverSizeThresholds = builder.prioritizeTimeOverSizeThresholds;
                bufferConfiguration.drainWhileCharging = builder.drainWhileCharging;
                bufferConfiguration.backBufferDuration = builder.backBufferDuration;
            } else {
                // With a player these stay null, and the accessors never return them in that case.
                loadControl = null;
                abrConfiguration = null;
                bufferConfiguration = null;
            }
        }

        final BufferLoadControl loadControl() {
            if (player != null) {
                return player.getLoadControl();
            }
            return loadControl;
        }

        final AbrConfiguration abrConfiguration() {
            if (player != null) {
                // Read on every decision, so consecutive calls may see different configuration
                // objects.
                return player.getAbrConfiguration();
            }
            return abrConfiguration;
        }

        final BufferConfiguration bufferConfiguration() {
            if (player != null) {
                return player.bufferConfiguration;
            }
            return bufferConfiguration;
        }

        final float playbackSpeed() {
            if (player != null) {
                // Read from the player field on every call, so speed changes take effect at the
                // next decision.
                return player.playbackSpeed;
            }
            // No player - assume normal speed
            return 1.0f;
        }

    }
}
