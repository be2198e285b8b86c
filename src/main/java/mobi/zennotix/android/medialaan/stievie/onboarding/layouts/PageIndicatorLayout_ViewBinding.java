/*
 * Binds PageIndicatorLayout's four step dots. The constructor finds each dot by id in the source
 * view and stores it in the matching field, and unbind sets those fields back to null.
 */
package mobi.zennotix.android.medialaan.stievie.onboarding.layouts;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PageIndicatorLayout_ViewBinding implements Unbinder {
    private PageIndicatorLayout target;

    public PageIndicatorLayout_ViewBinding(PageIndicatorLayout target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not an ImageView.
        target.step0 = Utils.findRequiredViewAsType(source, R.id.imageview_step0, "field 'step0'", ImageView.class);
        target.step1 = Utils.findRequiredViewAsType(source, R.id.imageview_step1, "field 'step1'", ImageView.class);
        target.step2 = Utils.findRequiredViewAsType(source, R.id.imageview_step2, "field 'step2'", ImageView.class);
        target.step3 = Utils.findRequiredViewAsType(source, R.id.imageview_step3, "field 'step3'", ImageView.class);
    }

    @Override
    public void unbind() {
        PageIndicatorLayout target = this.target;
        // A second unbind throws, because target is set to null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.step0 = null;
        target.step1 = null;
        target.step2 = null;
        target.step3 = null;
    }
}
