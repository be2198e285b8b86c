/*
 * Controls an ad session while also listening to player events: start, ad requests with a timeout
 * and millisecond video positions, playback control, state queries, the current position and the
 * FreeWheel ad context.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.interfaces;

import com.branovex.android.player.PlayerEventListener;

import java.util.List;

import tv.freewheel.ad.interfaces.IAdContext;

public interface AdSessionController extends PlayerEventListener {


    void start();

    void requestAds(int timeout,
                    List<Integer> videoPositionMs,
                    long defaultVideoPositionMs);

    void pause();

    void resume();

    void skip();

    void reset();

    void complete();

    IAdContext getAdContext();

    boolean isReady();

    boolean isAdPlaying();

    boolean isPlayingAd();

    boolean isPaused();

    double getPosition();

}
