/*
 * Holds the ads for offline viewing of one episode and plays them through a player host. The
 * constructor sorts the ads into a preroll queue, a postroll queue and midroll groups keyed by cue
 * point, and sums the durations of each group. It then hands the sorted cue points to the tracker.
 * Each play method takes one ad and passes it to startAd, which sets the host's ad tag, marks the
 * ad as playing and, for a midroll, removes its cue from the tracker. currentAd and playing are
 * shared by the stop, release, pause and duration methods, so the duration methods need an ad to
 * have been started first.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.advertising.offline.AdCache;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakPlayer;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdPlayerHost;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

import tv.freewheel.ad.interfaces.IAdInstance;

/**
 * Represents the list of the ads to be played when watching offline
 * Each unique ad list cuepoint has a list of the ads to be played
 */

public final class OfflineAdSlots implements AdBreakPlayer {

    /**
     * Both queues are consumed from the front, one ad per play call.
     */
    private final List<OfflineAd> prerolls = new ArrayList<>();
    private final List<OfflineAd> postrolls = new ArrayList<>();
    /**
     * adsByPosition groups midrolls by cue point in seconds, and priceByPosition holds the summed
     * ad durations for the same keys.
     */
    private final AdCache midrollIndex = new AdCache();
    /**
     * These totals are fixed by the constructor and are not reduced as ads are removed from the
     * queues.
     */
    private double prerollDuration = 0;
    private double postrollDuration = 0;
    private boolean playing = false;
    private OfflineAd currentAd;
    private AdPlayerHost playerHost;
    /**
     * The constructor calls setCuePositions on this without a null check, and midroll start, stop
     * and release call removeCue on it.
     */
    private AdBreakTracker adBreakTracker;

    /**
     * Leaves playerHost null and every queue empty, so startAd returns false for any ad.
     */
    @SuppressWarnings("WeakerAccess")
    public OfflineAdSlots() {
    }

    /**
     * Constructs the cache with files to play
     *
     * @param playerHost    host of the playback functions
     * @param offlineAdList list of ads to place in the cache
     * @param adBreakTracker the scheduled midroll positions
     */
    public OfflineAdSlots(AdPlayerHost playerHost,
                          List<OfflineAd> offlineAdList,
                          AdBreakTracker adBreakTracker,
                          long currentEpisodePosition) {
        this.playerHost = playerHost;

        for (OfflineAd ad : offlineAdList) {
            switch (ad.type) {
                case PREROLL:
                    // currentEpisodePosition is in milliseconds, so prerolls are kept only when
                    // playback starts at 0 or 1 ms.
                    if (currentEpisodePosition <= 1) {
                        prerolls.add(ad);
                        prerollDuration += ad.duration;
                        Logger.verbose("OfflineSlots", "preroll added");
                    }
                    break;

                case MIDROLL:
                    // The cue point is in seconds. For cue 300, the test is 300000 > position, so
                    // a break the viewer has already passed is dropped.
                    if (ad.cuePoint * 1000 > currentEpisodePosition) {
                        // group the midrolls per cue point and sum their durations
                        double position = ad.cuePoint;
                        // The key is a boxed Double, and later lookups cast cuePoint to double so
                        // the keys match.
                        List<OfflineAd> adsAtPosition = midrollIndex.adsByPosition.get(position);
                        if (adsAtPosition != null) {
                            adsAtPosition.add(ad);
                            // For example, ads of 15 and 20 seconds at cue 300 leave
                            // priceByPosition at 35 for that cue.
                            double total = midrollIndex.priceByPosition.get(position).doubleValue() + ad.duration;
                            midrollIndex.priceByPosition.put(position, total);
                        } else {
                            List<OfflineAd> newAds = new ArrayList<>();
                            newAds.add(ad);
                            midrollIndex.adsByPosition.put(position, newAds);
                            midrollIndex.priceByPosition.put(position, ad.duration);
                        }
                        Logger.verbose("OfflineSlots", "midroll added at " + ad.cuePoint);
                    }
                    break;

                case POSTROLL:
                    // Postrolls are kept whatever the start position.
                    postrolls.add(ad);
                    postrollDuration += ad.duration;
                    Logger.verbose("OfflineSlots", "postroll added");
                    break;
            }
        }

        this.adBreakTracker = adBreakTracker;
        List<Double> positions = new ArrayList<>();
        positions.addAll(midrollIndex.adsByPosition.keySet());
        // The tracker receives the cue positions in ascending order. The tracker must be
        // non-null here.
        Collections.sort(positions);
        this.adBreakTracker.setCuePositions(positions);
    }

    @Override
    public boolean hasPrerolls() {
        return prerolls != null && !prerolls.isEmpty();
    }

    @Override
    public boolean playNextPreroll() {
        // An empty queue gives null, and startAd then returns false.
        OfflineAd ad = !CollectionUtils.isEmpty(prerolls) ? prerolls.remove(0) : null;
        return startAd(ad);
    }

    @Override
    public boolean playScheduledMidroll() {
        OfflineAd ad = null;
        // The tracker chooses the cue, and the index is asked for an ad at that cue value. Without
        // a tracker, or with no ad available, this returns false.
        if (adBreakTracker != null && adBreakTracker.isAdAvailable()) {
            double cuepoint = adBreakTracker.getSelectedCueValue();
            ad = midrollIndex.popAd(cuepoint);
        }
        return startAd(ad);
    }

    private boolean startAd(OfflineAd offlineAd) {
        if (offlineAd != null && playerHost != null) {
            // The tag is the decimal hash of the ad URL, so the same URL always gives the same
            // tag.
            playerHost.setAdTag(String.valueOf(offlineAd.url.hashCode()));

            playing = true;

            this.currentAd = offlineAd;
            // The cue is removed from the tracker as soon as a midroll at it starts. stopCurrentAd
            // and releaseCurrentAd remove it again.
            if (currentAd.type == OfflineAd.AdType.MIDROLL) {
                adBreakTracker.removeCue(currentAd.cuePoint);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean playMidrollAt(double playHeadTime) {
        // playHeadTime is used directly as the index key, so it must be on the same scale as the
        // cue points.
        OfflineAd ad = midrollIndex.popAd(playHeadTime);
        return startAd(ad);
    }

    @Override
    public boolean playNextPostroll() {
        OfflineAd ad = !CollectionUtils.isEmpty(postrolls) ? postrolls.remove(0) : null;
        return startAd(ad);
    }

    @Override
    public boolean hasCurrentAd() {
        return currentAd != null;
    }

    @Override
    public boolean isCurrentAdPlaying() {
        return hasCurrentAd() && playing;
    }

    @Override
    public void stopCurrentAd() {
        if (currentAd != null && currentAd.type == OfflineAd.AdType.MIDROLL) {
            adBreakTracker.removeCue(currentAd.cuePoint);
        }

        currentAd = null;
        playing = false;
    }

    @Override
    public OfflineAd releaseCurrentAd() {
        OfflineAd ad = null;
        if (currentAd != null) {
            if (currentAd.type == OfflineAd.AdType.MIDROLL) {
                adBreakTracker.removeCue(currentAd.cuePoint);
            }

            ad = currentAd;
        }

        currentAd = null;
        playing = false;

        return ad;
    }

    @Override
    public double getCurrentAdDuration() {
        // Needs a current ad. It returns the duration of the whole break, not of the single ad.
        // For example, a midroll group of 15 and 20 seconds gives 35.
        switch (currentAd.type) {
            case PREROLL:
                return prerollDuration;
            case MIDROLL:
                return midrollIndex.priceByPosition.get((double) currentAd.cuePoint);
            case POSTROLL:
                return postrollDuration;
            default:
                return 0L;
        }
    }

    @Override
    public double getRemainingTime(long position) {
        // Long division truncates to whole seconds: 12500 becomes 12.
        double pos = position / 1000;
        // totalDuration and breakDuration are the same value, so the result works out to
        // queuedDuration - pos.
        double totalDuration = getCurrentAdDuration();
        double breakDuration = getCurrentAdDuration();
        // duration of the ads still queued in the break, including the current one
        int queuedDuration = 0;
        if (currentAd != null) {
            switch (currentAd.type) {
                case PREROLL:
                    // Example: three 10-second prerolls with the first playing leave 20 queued,
                    // plus 10 for the current ad, making 30. At pos 12 this returns 18.
                    queuedDuration = sumDurations(prerolls) + (int) currentAd.duration;
                    break;
                case MIDROLL:
                    queuedDuration = sumDurations(midrollIndex.adsByPosition.get((double) currentAd.cuePoint)) + (int) currentAd.duration;
                    break;
                case POSTROLL:
                    queuedDuration = sumDurations(postrolls) + (int) currentAd.duration;
                    break;
                default:
                    queuedDuration = 0;
                    break;
            }
        }
        return totalDuration - (breakDuration - queuedDuration) - pos;
    }

    @Override
    public boolean togglePause() {
        // This only toggles while an ad is current. It returns the resulting playing state, and
        // needs a player host.
        if (currentAd != null) {
            // Requires a player host whose view and controller are present.
            if (playing) {
                playerHost.getPlayerView().getPlayerController().pause();
                playing = false;
            } else {
                playerHost.getPlayerView().getPlayerController().play();
                playing = true;
            }
        }
        return playing;
    }

    @Override
    public double getCurrentAdPosition() {
        // Returns 0 when no ad is current.
        return currentAd != null ? currentAd.cuePoint : 0;
    }

    private static int sumDurations(Collection<OfflineAd> ads) {
        double durationTotal = 0;
        for (OfflineAd ad : ads) {
            durationTotal += ad.duration;
        }
        // Truncates only once, after summing the doubles: 10.5 + 10.5 gives 21.
        return (int) durationTotal;
    }

    @Override
    public IAdInstance getAdInstance(int instanceId) {
        // Offline ads have no ad instance, so this always returns null.
        return null;
    }
}
