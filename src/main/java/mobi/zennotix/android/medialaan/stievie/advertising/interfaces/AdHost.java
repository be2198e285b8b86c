package mobi.zennotix.android.medialaan.stievie.advertising.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import mobi.zennotix.android.medialaan.stievie.advertising.schedule.AdBreakTracker;

/**
 * The screen an ad session plays in: its activity and the view ads render into, and the calls that
 * switch between content and ad breaks as the session schedules them.
 */
public interface AdHost {

    Activity getHostActivity();

    ViewGroup getVideoDisplayBase();

    boolean isLive();

    /** The request succeeded and the slots are scheduled. */
    void onAdsReady();

    /** The request failed: content plays without ads. */
    void onRequestFailed();

    /** Content pauses for a break. */
    void pauseContent();

    /** Content resumes after a break. */
    void resumeContent();

    void setAdBreakTracker(AdBreakTracker adBreakTracker);

    /** Prerolls are about to play. */
    void startAdBreak();

    /** No (more) prerolls: content starts. */
    void endAdBreak();

    /** No (more) postrolls: the session is over. */
    void endPostrolls();
}
