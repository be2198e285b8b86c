package mobi.zennotix.android.medialaan.stievie.bus.events;

import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

/**
 * Wrapper used for bus events that deliver a {@link GigyaUser}.
 */

public final class UserEvent extends Wrapper<GigyaUser> {

    // <editor-fold desc="Constructors">

    public UserEvent(GigyaUser value) {
        // The user is handed straight to Wrapper as the event value.
        super(value);
    }

    // </editor-fold>

}
