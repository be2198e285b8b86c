/*
 * Ad policy that answers true to every can-check except seeking into or across active ad breaks.
 * canSeek refuses a position inside an active break. willSeekTo redirects a seek that lands in an
 * active break to that break's start, and a forward jump over an active break to the start of the
 * jumped break. The skipNextSeek flag, set at construction, lets exactly one willSeekTo call pass
 * unchanged and is then cleared.
 */
package mobi.zennotix.android.medialaan.stievie.velnodex.c;

import com.branovex.android.player.PlayerController;
import com.velnodex.android.hls.analytic.Session;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.policy.PolicyHandler;

import java.util.List;

public final class AdBreakSeekPolicy implements PolicyHandler {
    private final PlayerController player;
    /**
     * One-shot flag: it is cleared by the first willSeekTo call that finds it set.
     */
    private boolean skipNextSeek;

    public AdBreakSeekPolicy(PlayerController player, boolean skipNextSeek) {
        this.player = player;
        this.skipNextSeek = skipNextSeek;
    }

    /**
     * Returns the first break in list order whose half-open range, start <= position < start +
     * duration, holds the position; start 30000 with duration 20000 covers 30000 to 49999. Returns
     * null if no break matches or the list is empty.
     */
    private static AdBreak findAdBreakAt(long position, List<AdBreak> adBreaks) {
        for (AdBreak adBreak : adBreaks) {
            if (adBreak.getStartMillis() <= position) {
                if (position < adBreak.getStartMillis() + adBreak.getDuration()) {
                    return adBreak;
                }
            }
        }
        return null;
    }

    @Override
    public final boolean canClickThrough(String url, long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canCollapseCreative(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canExitFullScreen(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canExpandCreative(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canGoFullScreen(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canMute(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canPause(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canRewind(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canSeek(long millis, List<AdBreak> adBreaks) {
        AdBreak adBreak = findAdBreakAt(millis, adBreaks);
        return adBreak == null || !adBreak.isActive();
    }

    @Override
    public final int canSkip(long millis, List<AdBreak> adBreaks) {
        return 0;
    }

    @Override
    public final boolean canStart(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final boolean canStop(long millis, List<AdBreak> adBreaks) {
        return true;
    }

    @Override
    public final void setPlaybackMode(Session.PlaybackMode playbackMode) {
        // No-op
    }

    @Override
    public final boolean shouldPrefetchIFrameResources() {
        return false;
    }

    @Override
    public final boolean shouldPrefetchInteractiveUnits() {
        return false;
    }

    @Override
    public final boolean shouldPrefetchNonLinearStaticResources() {
        return true;
    }

    @Override
    public final long willSeekTo(long position, List<AdBreak> adBreaks) {
        if (skipNextSeek) {
            skipNextSeek = false;
            return position;
        }

        AdBreak found = findAdBreakAt(position, adBreaks);
        long seekTo;
        if (found != null) {
            if (found.isActive()) {
                seekTo = found.getStartMillis();
            } else {
                seekTo = position;
            }
        } else {
            // No break holds the target, so this looks for active breaks lying wholly between the
            // current position and the target; the last match in list order wins.
            long currentPosition = player.getPositionUs() / 1000L;
            AdBreak result = null;
            for (AdBreak next : adBreaks) {
                if (next.isActive() &&
                        next.getStartMillis() + next.getDuration() < position &&
                        next.getStartMillis() > currentPosition) {
                    result = next;
                }
            }
            // Example: at 10000 seeking to 100000, with active breaks at 30000 (20000 long) and
            // 60000 (10000 long) listed in that order, both qualify and the seek lands on 60000.
            seekTo = result != null ? result.getStartMillis() : position;
        }
        return seekTo;
    }
}
