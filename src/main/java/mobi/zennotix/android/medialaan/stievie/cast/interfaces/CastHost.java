package mobi.zennotix.android.medialaan.stievie.cast.interfaces;

import rx.Observable;

import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.cast.models.events.CastEvent;

/**
 * Supplies a stream of CastEvent values and the CastHelper of the parent.
 */
public interface CastHost {

    Observable<CastEvent> getCastEventsObservable();

    /**
     * @return the cast helper supplied by the parent of this host
     */
    CastHelper getParentCastHelper();

}
