/*
 * Connects an EpgTileView's thumbnail, title, start time and progress bar fields to child views of
 * a source view, and sets them back to null on unbind.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.ForegroundImageView;

@SuppressWarnings("WeakerAccess")
public class EpgTileView_ViewBinding implements Unbinder {

    private EpgTileView target;

    /**
     * Each lookup is required: ButterKnife's findRequiredViewAsType throws if the id is absent
     * from source or the found view is not of the given class, and names the field in its message.
     */
    public EpgTileView_ViewBinding(EpgTileView target, View source) {
        this.target = target;

        target.imageViewThumbnail = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'imageViewThumbnail'", ForegroundImageView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
        target.textViewStartTime = Utils.findRequiredViewAsType(source, R.id.textview_start_time, "field 'textViewStartTime'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        EpgTileView target = this.target;
        // unbind may run once per binding; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageViewThumbnail = null;
        target.textViewTitle = null;
        target.textViewStartTime = null;
        target.progressBar = null;
    }
}
