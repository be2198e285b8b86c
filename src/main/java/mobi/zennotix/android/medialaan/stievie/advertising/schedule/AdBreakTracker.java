/*
 * Tracks scrub bar movement to decide which ad cue point the playhead has just passed. Cue values
 * are sorted, then scaled into scrubber units on the first progress callback. Each later update
 * moves a window from the previous position to the current one, and the last cue offset inside
 * that window becomes selectedCuePosition. Scrubbing backwards clears the selection, and 0 means
 * no cue is selected.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.schedule;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;

public final class AdBreakTracker implements Scrubber.ScrubberListener {

    private final List<Double> cueFractions = new ArrayList<>();
    public final List<Integer> cueOffsets = new ArrayList<>();
    private int lastProgress = 0;
    private int previousPosition = 0;
    public int currentPosition = 0;
    public boolean scrubbing = false;
    private final SparseArrayCompat<Double> cueValues = new SparseArrayCompat<>();
    private boolean initialized = false;
    public int selectedCuePosition;
    private double maxValue;
    private long durationMs = 0;
    private int lastScrubProgress = 0;
    private double cueScale;

    public AdBreakTracker(double maxValue, long durationMs) {
        this.maxValue = maxValue;
        this.durationMs = durationMs;
    }

    public final boolean isAdAvailable() {
        return !scrubbing && selectedCuePosition > 0;
    }

    public final void setCuePositions(List<Double> cuePositions) {
        cueFractions.clear();
        cueFractions.addAll(cuePositions);
        Collections.sort(cueFractions);
    }

    public final void removeCue(double cuePositionFraction) {
        // Casting to Integer makes cueOffsets.remove drop the matching value rather than the
        // element at that index. Before the first progress callback cueScale is 0, so the offset
        // is 0.
        Integer cuePosition = (int) (cueScale * cuePositionFraction);
        cueOffsets.remove(cuePosition);
        cueFractions.remove(cuePositionFraction);
        cueValues.remove(cuePosition);
        selectedCuePosition = 0;
    }

    public final double getSelectedCueValue() {
        if (selectedCuePosition == 0) {
            return 0;
        }

        Double value = cueValues.get(selectedCuePosition, null);
        // Returns the unscaled cue value for the selected offset, or 0 when the offset is unknown.
        return (value != null) ? value : 0;
    }

    public final boolean isWithinWindow(final double cueOffset) {
        // While scrubbing forward, the window runs from where the scrub started to the current
        // position; otherwise it runs from the previous position to the current one. Example:
        // previous 100, current 105, so a cue at 103 is inside.
        return ((scrubbing && lastProgress < currentPosition) &&
                (cueOffset >= lastProgress && cueOffset <= currentPosition)) ||
                ((!scrubbing && previousPosition != 0 && previousPosition != 2147483) &&
                        (cueOffset >= previousPosition && cueOffset <= currentPosition));
    }

    @Override
    public final void onScrubProgress(Scrubber scrubber, int progress) {
        if (!initialized && scrubber != null) {
            // Example: a scrubber max of 1000 and maxValue 2000 give cueScale 0.5, so a cue of 600
            // maps to offset 300, and durationMs 120000 gives a start position of 60.
            cueScale = scrubber.getMax() / maxValue;
            previousPosition = ((int) (durationMs * cueScale)) / 1000;
            currentPosition = previousPosition;
            cueOffsets.clear();
            cueValues.clear();
            for (Double fraction : cueFractions) {
                Integer offset = (int) (cueScale * fraction);
                cueOffsets.add(offset);
                cueValues.put(offset, fraction);
            }
            initialized = true;
        }

        // With no live edge reported, Integer.MAX_VALUE lets every progress value through.
        int liveProgress = scrubber.getLiveProgress() > 0 ?
                (int) scrubber.getLiveProgress() :
                Integer.MAX_VALUE;
        if (progress < liveProgress) {
            previousPosition = currentPosition;
            currentPosition = progress;
            // A later match overwrites an earlier one, and a miss leaves the earlier selection in
            // place.
            for (int offset : cueOffsets) {
                if (isWithinWindow(offset)) {
                    selectedCuePosition = offset;
                }
            }
        }
    }

    @Override
    public final void onScrubStart(Scrubber scrubber) {
        lastProgress = scrubber.getProgress();
        scrubbing = true;
        lastScrubProgress = scrubber.getProgress();
    }

    @Override
    public final void onScrubEnd(Scrubber scrubber) {
        scrubbing = false;
        // Ending a scrub behind its starting point clears any pending cue, so a backward seek
        // selects no ad.
        if (lastScrubProgress > scrubber.getProgress()) {
            selectedCuePosition = 0;
        }
    }
}
