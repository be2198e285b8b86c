/*
 * Fills and clears the two view fields of the tablet helper for ButterKnife. The constructor looks
 * up the live tile, type-checked as a LiveTileView, and the player container, looked up without a
 * type check, both by id inside the source view. unbind nulls both fields and the target, and a
 * second unbind throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live.helpers;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.live.LiveTileView;

public class TabletFullScreenHelper_ViewBinding implements Unbinder {
    private TabletFullScreenHelper target;

    public TabletFullScreenHelper_ViewBinding(TabletFullScreenHelper target, View source) {
        this.target = target;

        target.liveTileView = Utils.findRequiredViewAsType(source, R.id.livetileview, "field 'liveTileView'", LiveTileView.class);
        // ButterKnife throws here if source has no view with this id.
        target.playerFragmentView = Utils.findRequiredView(source, R.id.container_fragment, "field 'playerFragmentView'");
    }

    @Override
    public void unbind() {
        TabletFullScreenHelper target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before the fields are cleared, so a repeated unbind fails at the
        // check above.
        this.target = null;

        target.liveTileView = null;
        target.playerFragmentView = null;
    }
}
