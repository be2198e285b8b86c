package mobi.zennotix.android.medialaan.stievie.fragments.epg;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.epg.PhoneSelectDateView;

/**
 * Bind views to fields on the SelectDateFragment class.
 */
public class SelectDateFragment_ViewBinding implements Unbinder {
    /**
     * The actual SelectDateFragment instance to bind views to.
     */
    private SelectDateFragment target;

    /**
     * Create a new binding instance and bind it to the target.
     *
     * @param target SelectDateFragment instance of the binding
     * @param source View to operate on
     */
    public SelectDateFragment_ViewBinding(SelectDateFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails here unless the layout holds a PhoneSelectDateView with id
        // phoneselectdateview.
        target.phoneSelectDateView = Utils.findRequiredViewAsType(source, R.id.phoneselectdateview, "field 'phoneSelectDateView'",
                PhoneSelectDateView.class);
    }

    @Override
    public void unbind() {
        // unbind may run only once: the first call clears target, so a second call throws instead
        // of silently doing nothing.
        final SelectDateFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.phoneSelectDateView = null;
    }
}
