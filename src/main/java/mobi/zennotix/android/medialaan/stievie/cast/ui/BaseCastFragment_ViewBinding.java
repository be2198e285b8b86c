/*
 * Binds BaseCastFragment's view fields from the fragment's root view and clears them again on
 * unbind.
 */
package mobi.zennotix.android.medialaan.stievie.cast.ui;

import android.view.View;
import android.view.ViewStub;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BaseCastFragment_ViewBinding implements Unbinder {
    private BaseCastFragment target;

    public BaseCastFragment_ViewBinding(BaseCastFragment target, View source) {
        this.target = target;

        // The route button is required, so a layout without it fails at bind time. The mini-player
        // stub is optional and may be left null.
        target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mediaRouteButton'", StievieMediaRouteButton.class);
        target.viewStubMiniPlayer = Utils.findOptionalViewAsType(source, R.id.viewstub_mini_player, "field 'viewStubMiniPlayer'", ViewStub.class);
    }

    @Override
    public void unbind() {
        BaseCastFragment target = this.target;
        // A second unbind throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mediaRouteButton = null;
        target.viewStubMiniPlayer = null;
    }
}
