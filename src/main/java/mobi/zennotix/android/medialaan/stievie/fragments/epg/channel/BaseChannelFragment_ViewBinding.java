package mobi.zennotix.android.medialaan.stievie.fragments.epg.channel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.epg.EpgChannelRecyclerView;

/**
 * Bind views to fields on the BaseChannelFragment class.
 */
public class BaseChannelFragment_ViewBinding implements Unbinder {
    /**
     * The actual BaseChannelFragment instance to bind views to.
     */
    private BaseChannelFragment target;

    /**
     * Create a new binding instance and bind it to the target.
     *
     * @param target BaseChannelFragment instance of the binding
     * @param source View to operate on
     */
    public BaseChannelFragment_ViewBinding(BaseChannelFragment target, View source) {
        this.target = target;

        // Both lists are required, so a layout missing either id fails during binding.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", EpgChannelRecyclerView.class);
        target.recyclerViewLoader = Utils.findRequiredViewAsType(source, R.id.recyclerview_loader, "field 'recyclerViewLoader'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // A second unbind throws. The nulled fields let the fragment's null checks treat the views
        // as gone.
        final BaseChannelFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.recyclerView = null;
        target.recyclerViewLoader = null;
    }
}
