/*
 * Binds the container_main FrameLayout and the circular_reveal_duration integer into a
 * CircularRevealActivity, for its annotated fields.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.view.View;
import android.widget.FrameLayout;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CircularRevealActivity_ViewBinding implements Unbinder {
    private CircularRevealActivity target;

    public CircularRevealActivity_ViewBinding(CircularRevealActivity target, View source) {
        this.target = target;

        // Throws if the layout has no FrameLayout with this id.
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.container_main, "field 'frameLayout'", FrameLayout.class);
        target.duration = source.getContext().getResources().getInteger(R.integer.circular_reveal_duration);
    }

    @Override
    public void unbind() {
        CircularRevealActivity target = this.target;
        // A second unbind throws; only frameLayout is cleared, since duration is a primitive copy.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frameLayout = null;
    }
}
