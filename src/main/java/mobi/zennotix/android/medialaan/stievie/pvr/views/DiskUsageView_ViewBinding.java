/*
 * Fills DiskUsageView's two public fields with child views found by ID in a source view, and
 * clears them again on unbind.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.views;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;

public class DiskUsageView_ViewBinding implements Unbinder {
    private DiskUsageView target;

    @UiThread
    public DiskUsageView_ViewBinding(DiskUsageView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is missing or the view has a different type,
        // naming the field in the message.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        target.textViewUsage = Utils.findRequiredViewAsType(source, R.id.textview_usage, "field 'textViewUsage'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DiskUsageView target = this.target;
        // Clearing target before nulling the fields makes each binding usable once; a second
        // unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.textViewUsage = null;
    }
}
