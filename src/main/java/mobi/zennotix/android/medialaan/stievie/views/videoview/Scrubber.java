package mobi.zennotix.android.medialaan.stievie.views.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's seek bar. It passes the user's scrubbing on to its listeners, and while the user
 * drags it describes the position under the thumb with the seek time formatter. For live streams
 * it also keeps the live edge (live progress).
 */
public class Scrubber extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface ScrubberListener {
        void onScrubStart(Scrubber scrubber);

        /**
         * Called while the user drags, with the new progress.
         */
        void onScrubProgress(Scrubber scrubber, int progress);

        void onScrubEnd(Scrubber scrubber);
    }

    /**
     * A listener whose callbacks do nothing, so a caller overrides only the ones it needs.
     */
    public static class ScrubberListenerAdapter implements ScrubberListener {
        @Override
        public void onScrubStart(Scrubber scrubber) {
        }

        @Override
        public void onScrubProgress(Scrubber scrubber, int progress) {
        }

        @Override
        public void onScrubEnd(Scrubber scrubber) {
        }
    }

    public interface SeekTimeFormatter {
        /**
         * The time at the given fraction (0 to 1) of the seek bar, as text.
         */
        String format(double percent);
    }

    private final List<ScrubberListener> listeners = new ArrayList<>();
    private SeekTimeFormatter seekTimeFormatter;
    private long liveProgress;

    public Scrubber(Context context) {
        this(context, null);
    }

    public Scrubber(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public Scrubber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnSeekBarChangeListener(this);
    }

    public void addScrubberListener(ScrubberListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeScrubberListener(ScrubberListener listener) {
        listeners.remove(listener);
    }

    public void setSeekTimeFormatter(SeekTimeFormatter formatter) {
        this.seekTimeFormatter = formatter;
    }

    /**
     * The progress of the live edge; 0 when the stream has none.
     */
    public long getLiveProgress() {
        return liveProgress;
    }

    public void setLiveProgress(long liveProgress) {
        this.liveProgress = liveProgress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            describeSeekTime(progress);
            for (ScrubberListener listener : new ArrayList<>(listeners)) {
                listener.onScrubProgress(this, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        describeSeekTime(getProgress());
        for (ScrubberListener listener : new ArrayList<>(listeners)) {
            listener.onScrubStart(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        for (ScrubberListener listener : new ArrayList<>(listeners)) {
            listener.onScrubEnd(this);
        }
    }

    private void describeSeekTime(int progress) {
        if (seekTimeFormatter != null && getMax() > 0) {
            setContentDescription(seekTimeFormatter.format(progress / (double) getMax()));
        }
    }
}
