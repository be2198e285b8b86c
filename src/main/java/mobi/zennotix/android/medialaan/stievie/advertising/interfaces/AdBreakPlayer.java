package mobi.zennotix.android.medialaan.stievie.advertising.interfaces;

import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;

import tv.freewheel.ad.interfaces.IAdInstance;

/**
 * Plays the ad breaks of one session, one at a time: prerolls, the midroll at the selected cue and
 * postrolls, with the state of the ad that is current.
 */
public interface AdBreakPlayer {

    boolean hasPrerolls();

    boolean playNextPreroll();

    boolean playScheduledMidroll();

    boolean playMidrollAt(double playHeadTime);

    boolean playNextPostroll();

    boolean hasCurrentAd();

    boolean isCurrentAdPlaying();

    void stopCurrentAd();

    OfflineAd releaseCurrentAd();

    double getCurrentAdDuration();

    double getRemainingTime(long position);

    boolean togglePause();

    double getCurrentAdPosition();

    IAdInstance getAdInstance(int adId);
}
