/*
 * Fills and clears the helper's view field for ButterKnife. The constructor finds the live tile by
 * id inside the source view and stores it, cast to LiveTileView, in the target. unbind drops both
 * the target and the field, and a second unbind throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live.helpers;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.live.LiveTileView;

public class PhoneFullScreenHelper_ViewBinding implements Unbinder {
    private PhoneFullScreenHelper target;

    public PhoneFullScreenHelper_ViewBinding(PhoneFullScreenHelper target, View source) {
        this.target = target;

        // ButterKnife throws here if the id is absent from source or the view is not a
        // LiveTileView.
        target.liveTileView = Utils.findRequiredViewAsType(source, R.id.livetileview, "field 'liveTileView'", LiveTileView.class);
    }

    @Override
    public void unbind() {
        PhoneFullScreenHelper target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.liveTileView = null;
    }
}
