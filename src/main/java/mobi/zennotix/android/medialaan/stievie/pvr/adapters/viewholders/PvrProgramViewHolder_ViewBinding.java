/*
 * Binds PvrProgramViewHolder to its layout: the superclass binding runs first, then five required
 * views are looked up by id, the trash icon gets a debounced click listener that calls
 * onTrashIconClicked, and dimension and integer resources are copied into the holder's fields.
 * unbind undoes this in reverse, nulling the holder's view fields and detaching the trash listener
 * before delegating to the superclass. A second unbind throws because target has already been
 * cleared.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import mobi.zennotix.android.common.views.TextView;

public class PvrProgramViewHolder_ViewBinding extends TrashViewHolder_ViewBinding {

    private PvrProgramViewHolder target;
    private View trashIconView;

    public PvrProgramViewHolder_ViewBinding(PvrProgramViewHolder target, View source) {
        super(target, source);

        this.target = target;
        // findRequiredViewAsType fails when the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.pvr_swipe_layout_program, "field 'swipeLayout'", SwipeLayout.class);
        target.layoutProgram = Utils.findRequiredViewAsType(source, R.id.layout_pvr_program, "field 'layoutProgram'", RelativeLayout.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
        target.textViewRecordingsCount = Utils.findRequiredViewAsType(source, R.id.textview_recordings_count, "field 'textViewRecordingsCount'", TextView.class);
        target.imageViewToggle = Utils.findRequiredViewAsType(source, R.id.imageview_toggle, "field 'imageViewToggle'", ImageView.class);

        // Kept in a field so unbind can detach its listener.
        this.trashIconView = Utils.findRequiredView(source, R.id.trash_icon, "method 'onTrashIconClicked'");
        trashIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTrashIconClicked();
            }
        });

        // getDimensionPixelSize rounds each dimension to whole pixels.
        Resources resources = source.getContext().getResources();
        target.swipeWidth = resources.getDimensionPixelSize(R.dimen.pvr_program_swipe_width);
        target.paddingMedium = resources.getDimensionPixelSize(R.dimen.padding_medium_large);
        target.paddingLarge = resources.getDimensionPixelSize(R.dimen.padding_large);
        target.expandAnimationDuration = resources.getInteger(R.integer.expand_animation_duration);
    }

    @Override
    public void unbind() {
        PvrProgramViewHolder target = this.target;
        // Guards against unbinding twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.swipeLayout = null;
        target.layoutProgram = null;
        target.textViewTitle = null;
        target.textViewRecordingsCount = null;
        target.imageViewToggle = null;

        // The listener is removed before the reference is dropped, so the view no longer points
        // back at the holder.
        trashIconView.setOnClickListener(null);
        trashIconView = null;

        super.unbind();
    }

}
