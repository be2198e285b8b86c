package mobi.zennotix.android.medialaan.stievie.views.videoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.advertising.schedule.AdBreakTracker;

/**
 * The player's seek bar. It passes the user's scrubbing on to its listeners and shows the time at
 * the thumb, from the seek time formatter, in the current time text view. For live streams it also
 * keeps the live edge (live progress). It marks the ad breaks (cue points) on the bar, passes the
 * player's progress on to their tracker, and while an ad plays it shows the ad's progress and cannot
 * be dragged.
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
    private TextView currentTimeTextView;
    /**
     * The ad breaks marked on the bar; null when there are none.
     */
    public AdBreakTracker adBreakTracker;
    private boolean adPlaying;
    private final Paint cuePointPaint = new Paint();
    private final int cuePointWidth;

    public Scrubber(Context context) {
        this(context, null);
    }

    public Scrubber(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public Scrubber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnSeekBarChangeListener(this);
        cuePointPaint.setColor(ContextCompat.getColor(context, R.color.scrubber_cue_point));
        cuePointWidth = Math.max(1, Math.round(2 * context.getResources().getDisplayMetrics().density));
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
     * The text view that shows the time at the thumb.
     */
    public void setCurrentTimeTextView(TextView textView) {
        this.currentTimeTextView = textView;
        showSeekTime(getProgress());
    }

    /**
     * Marks the tracker's ad breaks on the bar; the tracker also follows the user's scrubbing.
     */
    public void setCuePointLocations(AdBreakTracker tracker) {
        if (adBreakTracker != null && adBreakTracker != tracker) {
            removeScrubberListener(adBreakTracker);
        }
        adBreakTracker = tracker;
        addScrubberListener(tracker);
        invalidate();
    }

    /**
     * While an ad plays the bar shows the ad's progress and cannot be dragged.
     */
    public void setIsAdPlaying(boolean adPlaying) {
        this.adPlaying = adPlaying;
    }

    /**
     * The progress of the playing ad, in percent.
     */
    public void setAdProgress(int percent) {
        if (adPlaying) {
            setProgress((int) (getMax() * (percent / 100.0)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !adPlaying && super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adBreakTracker != null && !adPlaying && getMax() > 0) {
            final int left = getPaddingLeft();
            final int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            final int centerY = getHeight() / 2;
            for (Integer offset : adBreakTracker.cueOffsets) {
                final float x = left + trackWidth * (offset / (float) getMax());
                canvas.drawRect(x - cuePointWidth / 2f, centerY - cuePointWidth, x + cuePointWidth / 2f, centerY + cuePointWidth, cuePointPaint);
            }
        }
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
        showSeekTime(progress);
        if (fromUser) {
            for (ScrubberListener listener : new ArrayList<>(listeners)) {
                listener.onScrubProgress(this, progress);
            }
        } else if (adBreakTracker != null && !adPlaying) {
            // The player's progress: the tracker selects the cue that the playhead has passed.
            adBreakTracker.onScrubProgress(this, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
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

    private void showSeekTime(int progress) {
        if (currentTimeTextView != null && seekTimeFormatter != null && getMax() > 0) {
            currentTimeTextView.setText(seekTimeFormatter.format(progress / (double) getMax()));
        }
    }
}
