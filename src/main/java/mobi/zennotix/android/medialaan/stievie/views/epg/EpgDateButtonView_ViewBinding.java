/*
 * Fills the two view fields of an EpgDateButtonView from its layout and clears them again on
 * unbind. Construction fails through Utils when either view is missing or of the wrong type.
 * unbind works only once, and a second call throws IllegalStateException because the target is
 * already null.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;

public class EpgDateButtonView_ViewBinding implements Unbinder {

    private EpgDateButtonView target;


    public EpgDateButtonView_ViewBinding(EpgDateButtonView target, View source) {
        this.target = target;

        target.textViewDate = Utils.findRequiredViewAsType(source, R.id.textview_date_button, "field 'textViewDate'", TextView.class);

        target.imageViewToggle = Utils.findRequiredViewAsType(source, R.id.imageview_toggle_date_button, "field 'imageViewToggle'", ImageView.class);
    }


    @Override
    public void unbind() {
        EpgDateButtonView target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared first so a repeated unbind hits the check above.
        this.target = null;

        target.textViewDate = null;

        target.imageViewToggle = null;
    }

}
