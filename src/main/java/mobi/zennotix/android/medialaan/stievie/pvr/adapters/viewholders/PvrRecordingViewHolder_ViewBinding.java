/*
 * Binds PvrRecordingViewHolder to its layout after the superclass binding runs. Most views are
 * required, but the description and NICAM logo layout are looked up as optional, so they may come
 * back null. The trash icon gets a debounced listener that calls onTrashIconClicked. unbind nulls
 * every bound field, detaches the trash listener and then delegates to the superclass; a second
 * call throws.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.adapters.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import at.blogc.android.views.ExpandableTextView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.views.programs.PlayButton;

public class PvrRecordingViewHolder_ViewBinding extends TrashViewHolder_ViewBinding {

    private PvrRecordingViewHolder target;
    private View trashIconView;

    public PvrRecordingViewHolder_ViewBinding(final PvrRecordingViewHolder target, View source) {
        super(target, source);

        this.target = target;
        // Required lookups fail with a message naming the quoted field when the id is missing or
        // has the wrong type.
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.pvr_swipe_layout, "field 'swipeLayout'", SwipeLayout.class);
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout_pvr_recording, "field 'layout'", RelativeLayout.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
        target.textViewBroadcastDate = Utils.findRequiredViewAsType(source, R.id.textview_broadcast_date, "field 'textViewBroadcastDate'", TextView.class);

        // Optional lookups give null instead of failing, which is why the holder null-checks both
        // fields.
        target.expandableTextViewDescription = Utils.findOptionalViewAsType(source, R.id.expandabletextview_description, "field 'expandableTextViewDescription'", ExpandableTextView.class);
        target.layoutNicamLogos = Utils.findOptionalViewAsType(source, R.id.layout_nicam_logos, "field 'layoutNicamLogos'", LinearLayout.class);

        target.playButton = Utils.findRequiredViewAsType(source, R.id.playbutton, "field 'playButton'", PlayButton.class);
        target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordbutton, "field 'recordButton'", RecordButton.class);

        // Kept in a field so unbind can clear its listener.
        trashIconView = Utils.findRequiredView(source, R.id.trash_icon, "method 'onTrashIconClicked'");
        // DebouncingOnClickListener drops clicks that arrive too soon after a previous one, so
        // rapid taps do not trash twice.
        trashIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clickedView) {
                target.onTrashIconClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PvrRecordingViewHolder target = this.target;
        // A second unbind throws because target is nulled on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.swipeLayout = null;
        target.layout = null;
        target.textViewTitle = null;
        target.textViewBroadcastDate = null;
        target.expandableTextViewDescription = null;
        target.layoutNicamLogos = null;
        target.playButton = null;
        target.recordButton = null;

        // The listener is detached before the reference is dropped.
        trashIconView.setOnClickListener(null);
        trashIconView = null;

        super.unbind();
    }
}
