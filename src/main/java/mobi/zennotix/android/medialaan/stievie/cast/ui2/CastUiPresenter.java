/*
 * Switches a host screen between the local player and the cast player as cast events arrive. The
 * constructor takes the CastHost from the host once, then subscribes to the event stream through
 * LogoutAction and sends each event to updateCastUi. updateCastUi ignores the initial event and
 * handles disconnects and load failures directly. For every other event it checks whether the
 * connected cast device is playing the current channel's broadcast. The subscription is kept in a
 * public field so the caller can cancel it.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui2;

import com.google.android.gms.cast.MediaInfo;

import rx.Observable;
import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.cast.interfaces.CastHost;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.CastEvent;
import mobi.zennotix.android.medialaan.stievie.database.channels.models.LiveChannel;

public final class CastUiPresenter {
    public Subscription subscription;

    public boolean isCastingCurrentBroadcast;

    public CastUiHost host;
    public CastHost castHost;


    public CastUiPresenter(CastUiHost host, Observable<CastEvent> castHelperEvents) {
        this.host = host;
        this.castHost = this.host.getCastHost();

        // The error callback does nothing, so an error in the stream ends updates without any
        // visible effect.
        this.subscription = castHelperEvents.compose(new LogoutAction<>()).subscribe(castEvent -> this.updateCastUi(castEvent),  CastUiPresenter::ignoreError);
    }



    private void updateCastUi(CastEvent castEvent) {
        StringBuilder sb = new StringBuilder("updateCastUi() called with: castEvent = [");
        sb.append(castEvent);
        sb.append("]");

        if (castEvent == CastEvent.INITIAL) {
            return;
        }

        // The session is stopped only if the host still reports casting, but the local player is
        // shown in every case.
        if (castEvent == CastEvent.APPLICATION_DISCONNECTED) {
            if (host.isCasting()) {
                host.stopCastSession();
            }
            host.showLocalPlayer();
            return;
        }

        if (castEvent == CastEvent.VIDEO_LOAD_FAILURE) {
            host.showLocalPlayer();
            host.showError();
            return;
        }

        EpgBroadcast broadcast = host.getCurrentChannel().epgBroadcast;
        MediaInfo info = castHost.getParentCastHelper().getMediaInfo();
        // A substring test: the check passes when the loaded content id contains the broadcast id
        // anywhere. No loaded media gives false.
        isCastingCurrentBroadcast = info != null && info.getContentId().contains(broadcast.getId());

        // The flag above is updated on every event, but players and controls change only when a
        // device is connected or connecting.
        if (isCastConnected()) {
            if (isCastingCurrentBroadcast) {
                host.showCastPlayer();
            } else {
                host.showLocalPlayer();
            }
            host.refreshControls();
        }
    }

    public final boolean isCastConnected() {
        // Each link in the chain is null-checked, so a missing host or helper reads as not
        // connected.
        return this.castHost != null && this.castHost.getParentCastHelper() != null && this.castHost.getParentCastHelper().isConnectedOrConnecting();
    }


    private static void ignoreError(Throwable throwable) { }

    public interface CastUiHost {
        void showLocalPlayer();
        void showCastPlayer();
        LiveChannel getCurrentChannel();
        CastHost getCastHost();
        void stopCastSession();
        void refreshControls();
        void showError();
        void resetPlayer();
        boolean isCasting();
    }
}
