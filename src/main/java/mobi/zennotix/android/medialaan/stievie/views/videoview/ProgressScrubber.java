package mobi.zennotix.android.medialaan.stievie.views.videoview;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventListener;

/**
 * This class hooks into the Progress of a {@link Scrubber} view.
 */
public class ProgressScrubber implements PlayerEventListener, Scrubber.ScrubberListener, Scrubber.SeekTimeFormatter {

    protected final Scrubber scrubber;
    protected final PlayerController player;

    // rangeStart and rangeEnd represent the seekable range (in ms)
    protected long rangeStart = 0;
    /**
     * -1 means no range is known yet, and refreshProgress then falls back to player.getDurationUs().
     */
    protected long rangeEnd = -1;

    protected boolean seeking;

    public ProgressScrubber(final Scrubber scrubber, final PlayerController player) {
        this.player = player;
        this.scrubber = scrubber;
        this.scrubber.setSeekTimeFormatter(this);

        // Reset state
        this.scrubber.setMax(Integer.MAX_VALUE);
        this.scrubber.setProgress(0);
        this.scrubber.setSecondaryProgress(0);
        // Stays disabled until a player state other than Preparing or Buffering arrives.
        this.scrubber.setEnabled(false);

        this.scrubber.addScrubberListener(this);
    }

    protected final void resetSeeking() {
        this.seeking = false;
    }

    protected void refreshProgress() {
        // Range branch: position and range are both in ms. Example: range 100 to 400 and
        // position 250 give max 300 and progress 150.
        if (player.getDurationUs() <= 0) {
            if (rangeEnd > 0 && rangeEnd > rangeStart) {

                final int position = (int) (player.getPositionUs() / 1000);
                final int max = (int) (rangeEnd - rangeStart);

                scrubber.setMax(max);
                scrubber.setProgress((int) (position - rangeStart));
                scrubber.setSecondaryProgress(0); // Disable buffering.
            } else {
                scrubber.setProgress(0);
                scrubber.setSecondaryProgress(0);
                scrubber.setEnabled(false);
            }
        } else if (scrubber.isEnabled() && !seeking) {
            // Progress relative to the total duration
            long position = player.getPositionUs();
            // Skipped while the user is dragging, so updates do not move the thumb. Example: max
            // 1000, position 30000 and duration 120000 give progress 250.
            final long duration = rangeEnd >= 0 ? rangeEnd * 1000 : player.getDurationUs();
            if (position <= 0) {
                position = 1;
            }
            // With no duration, total equals position, so progress fills to max.
            final long total = duration <= 0 ? position : duration;
            scrubber.setProgress((int) (scrubber.getMax() * ((double) position / total)));
        }
    }

    /**
     * Handle buffering etc.
     *
     * @param playerState The player state.
     */
    @Override
    public final void onStateChanged(final PlayerController.State playerState) {
        // The scrubber is disabled during Preparing and Buffering and enabled in every other
        // state.
        final boolean enable = playerState != PlayerController.State.Preparing
                && playerState != PlayerController.State.Buffering;

        scrubber.setEnabled(enable);
    }

    // Receives updates from player event listener
    @Override
    public void onRangeChanged(long start, long end) {
        rangeStart = start;
        rangeEnd = end;

        refreshProgress();
    }

    // Receives updates from player event listener
    @Override
    public void onBufferedPosition(long time) {
        refreshProgress();
    }

    // Receives updates from player event listener
    @Override
    public final void onLivePosition(long time) {
        // The incoming time (µs) is divided by 1000 to keep rangeEnd in ms.
        rangeEnd = time / 1000;
        refreshProgress();
    }

    @Override
    public final void onScrubProgress(final Scrubber scrubber, final int progress) {
        // Allow empty body
    }

    @Override
    public void onScrubEnd(final Scrubber scrubber) {
        // This uses the same condition as refreshProgress, so the seek mode matches how progress
        // is shown. An absolute seek converts range milliseconds into microseconds.
        if (player.getDurationUs() <= 0 && rangeEnd > 0 && rangeEnd > rangeStart) {
            // Absolute seek
            player.seekToUs((scrubber.getProgress() + rangeStart) * 1000);
        } else {
            // Relative seek
            final double percent = scrubber.getProgress() / (double) scrubber.getMax();
            final double newPosition = percent * player.getDurationUs();

            player.seekToUs((long) newPosition);

            // New progress update with fixed progress
            scrubber.setProgress((int) (percent * scrubber.getMax()));
        }

        // Clearing seeking lets refreshProgress move the thumb again.
        resetSeeking();
    }

    @Override
    public final void onScrubStart(final Scrubber scrubber) {
        // Pauses the relative progress updates while the user drags.
        seeking = true;
    }

    @Override
    public final void onError2(final com.branovex.android.player.error.PlayerException e) {
        // Ignore, do nothing
    }

    // Receives updates from player event listener
    @Override
    public final void onVideoSizeChanged(final int width, final int height, final float pixelRatio) {
        // Ignore, do nothing
    }

    // Receives updates from player event listener
    @Override
    public final void onPositionChanged(final long time) {
        // Ignore, do nothing
    }

    @Override
    public String format(final double percent) {
        long rangeInMs = 0;
        if (rangeEnd > 0 && rangeEnd > rangeStart) {
            rangeInMs = rangeEnd - rangeStart;
        }

        final long rangeInS = rangeInMs / 1000;

        return rangeInS == 0 ? "00:00" : PlayerController.formatTime((int) (percent * rangeInS));
    }
}
