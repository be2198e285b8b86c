/*
 * Connects the presenter's annotated fields to views found by id under the parent, and routes
 * clicks on the delete button to onDeleteButtonClicked. unbind undoes all of this and may be
 * called only once.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.presenters;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.pvr.views.DiskUsageView;
import mobi.zennotix.android.medialaan.stievie.pvr.views.TrashIconToggleView;

public class RecordingsListPresenter_ViewBinding implements Unbinder {

    private RecordingsListPresenter target;
    private View buttonDeleteView;

    public RecordingsListPresenter_ViewBinding(final RecordingsListPresenter target, View parent) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has the wrong type, naming the
        // quoted field in the message.
        this.target.recyclerView = Utils.findRequiredViewAsType(parent, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        this.target.trashIconView = Utils.findRequiredViewAsType(parent, R.id.trashiconview, "field 'trashIconView'", TrashIconToggleView.class);
        this.target.diskUsageView = Utils.findRequiredViewAsType(parent, R.id.diskusageview, "field 'diskUsageView'", DiskUsageView.class);

        // The delete button is looked up once and serves both the field and the click listener.
        View btnDelete = Utils.findRequiredView(parent, R.id.button_delete, "field 'buttonDelete' and method 'onDeleteButtonClicked'");

        this.target.buttonDelete = Utils.castView(btnDelete, R.id.button_delete, "field 'buttonDelete'", Button.class);
        // Kept so unbind can detach the listener after the target's field is cleared.
        this.buttonDeleteView = btnDelete;
        // The debouncing listener drops clicks that follow too closely after another one.
        btnDelete.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onDeleteButtonClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        RecordingsListPresenter target = this.target;
        // A second unbind throws, because the first one sets the target to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.recyclerView = null;
        target.trashIconView = null;
        target.diskUsageView = null;
        target.buttonDelete = null;

        // Removing the listener stops later taps from reaching a presenter whose views are already
        // cleared.
        this.buttonDeleteView.setOnClickListener(null);
        this.buttonDeleteView = null;
    }
}
