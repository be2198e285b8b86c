/*
 * Wraps the progress scrubber so that a seek ending inside or past an ad break follows the ad
 * policy from nonLinearStartOver, and a skipped forward target is replayed once the break ends.
 * onScrubEnd clamps the target, asks the policy, remembers the original target in
 * pendingSeekMillis when the policy redirected a forward seek, and then seeks. While that target
 * is pending, buffered-position updates are not passed to the scrubber; onAdvertBreakEnd seeks to
 * the target and clears it.
 */
package mobi.zennotix.android.medialaan.stievie.velnodex.b;

import com.branovex.android.player.PlayerController;
import com.velnodex.android.hls.analytic.AnalyticEventListener;
import com.velnodex.android.hls.analytic.SessionNonLinearStartOver;
import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;

import mobi.zennotix.android.medialaan.stievie.views.videoview.ProgressScrubber;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;

public class AdAwareSeekController extends ProgressScrubber implements AnalyticEventListener {
    public SessionNonLinearStartOver nonLinearStartOver;
    /**
     * Zero means nothing is pending; any positive value is a millisecond target waiting for the ad
     * break to end.
     */
    private long pendingSeekMillis;

    public AdAwareSeekController(Scrubber scrubber, PlayerController branovexPlayer) {
        super(scrubber, branovexPlayer);
    }

    // Skipped while a seek target is pending until the ad break ends
    @Override
    public void onBufferedPosition(long position) {
        if (pendingSeekMillis == 0L) {
            super.onBufferedPosition(position);
        }
    }

    @Override
    public final void onScrubEnd(Scrubber scrubber) {
        long scrubPosition = scrubber.getProgress();
        // Holds the duration in milliseconds, which is the upper bound for a seek.
        long currentPlayhead = player.getDurationUs() / 1000L;
        long liveOffset = player.getLivePresentationDelayMs();

        long seekTarget = scrubPosition;
        // A target past the end is pulled back by the live delay. For example, a duration of
        // 3,600,000 and a delay of 30,000 turn a scrub to 3,700,000 into 3,570,000; when the
        // duration is not larger than the delay, the target falls to 0.
        if (seekTarget > currentPlayhead) {
            if (currentPlayhead > liveOffset) {
                seekTarget = currentPlayhead - liveOffset;
            } else {
                seekTarget = 0;
            }
        }

        if (nonLinearStartOver != null) {
            long policyTarget = nonLinearStartOver.willSeekTo(seekTarget);

            // Only a seek the policy redirected can leave a target pending, and only when it was
            // forward of the current position; a redirected backward seek stores nothing.
            if (policyTarget != seekTarget) {
                // Remember a forward seek target; it is resumed after the ad break ends
                if (seekTarget > player.getPositionUs() / 1000L) {
                    pendingSeekMillis = seekTarget;
                }
                seekTarget = policyTarget;
            }
        }
        player.seekToUs(seekTarget * 1000L);
        resetSeeking();
    }

    @Override
    public void onAdvertBreakEnd(AdBreak adBreak) {
        if (pendingSeekMillis > 0L) {
            player.seekToUs(pendingSeekMillis * 1000L);
            // Reset after seeking so that onBufferedPosition forwards positions again.
            pendingSeekMillis = 0L;
        }
    }

    @Override
    public void onAdvertBreakStart(AdBreak adBreak) {
        // Not used
    }

    @Override
    public void onAdvertEnd(Advert advert) {
        // Not used
    }

    @Override
    public void onAdvertStart(Advert advert) {
        // Not used
    }

    @Override
    public void onTimelineUpdateReceived(VmapPayload vmapPayload) {
        // Not used
    }

    @Override
    public void onTrackingUrlCalled(Advert advert, String eventType, String url) {
        // Not used
    }

    @Override
    public void onVastReceived(VastPayload vastPayload) {
        // Not used
    }
}
