/*
 * Connects the presenter's annotated fields and its more-info click handler to views found under a
 * source view, and undoes that in unbind. The constructor looks up each required view by id, casts
 * it to the field's type, and wires a debouncing click listener on the more-info text to
 * onAdvertisementMoreInfoButtonClicked. unbind may run only once: it clears every field and
 * detaches the listener, and a second call throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.velnodex.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branovex.android.player.PlayerView;

import mobi.zennotix.android.medialaan.stievie.player.views.Forward;
import mobi.zennotix.android.medialaan.stievie.player.views.Rewind;
import mobi.zennotix.android.medialaan.stievie.views.videoview.Scrubber;

public class VelnodexAdBreakPresenter_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is how a repeated unbind is detected.
     */
    private VelnodexAdBreakPresenter target;

    /**
     * Keeps the more-info view so that unbind can remove its listener after the target's field has
     * been cleared.
     */
    private View view2131362443;

    public VelnodexAdBreakPresenter_ViewBinding(final VelnodexAdBreakPresenter target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the error raised when a required view is
        // missing or has the wrong type.
        target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
        target.imageViewDropdown = Utils.findRequiredViewAsType(source, R.id.imageview_dropdown, "field 'imageViewDropdown'", ImageView.class);
        target.viewTouchArea = Utils.findRequiredView(source, R.id.view_touch_area, "field 'viewTouchArea'");
        target.textViewBullet = Utils.findRequiredViewAsType(source, R.id.textview_bullet, "field 'textViewBullet'", TextView.class);
        // The more-info view is looked up untyped first, so the same instance both fills the field
        // and receives the click listener.
        view = Utils.findRequiredView(source, R.id.textview_more_info, "field 'textViewMoreInfo' and method 'onAdvertisementMoreInfoButtonClicked'");
        target.textViewMoreInfo = Utils.castView(view, R.id.textview_more_info, "field 'textViewMoreInfo'", TextView.class);
        view2131362443 = view;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a
        // quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clickedView) {
                target.onAdvertisementMoreInfoButtonClicked(clickedView);
            }
        });
        target.textViewAdRemaining = Utils.findRequiredViewAsType(source, R.id.textview_ad_remaining, "field 'textViewAdRemaining'", TextView.class);
        target.adMetaInfoLayout = Utils.findRequiredViewAsType(source, R.id.ad_info_layout, "field 'adMetaInfoLayout'", ViewGroup.class);
        target.imageViewOverlay = Utils.findRequiredViewAsType(source, R.id.imageview_overlay, "field 'imageViewOverlay'", ImageView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", Scrubber.class);
        target.buttonRewind = Utils.findRequiredViewAsType(source, R.id.button_rewind, "field 'buttonRewind'", Rewind.class);
        target.buttonForward = Utils.findRequiredViewAsType(source, R.id.button_forward, "field 'buttonForward'", Forward.class);
    }

    @Override
    public void unbind() {
        final VelnodexAdBreakPresenter target = this.target;
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing these fields makes the presenter's null checks on textViewAdRemaining skip
        // callbacks that arrive after unbinding.
        target.playerView = null;
        target.textViewTitle = null;
        target.imageViewDropdown = null;
        target.viewTouchArea = null;
        target.textViewBullet = null;
        target.textViewMoreInfo = null;
        target.textViewAdRemaining = null;
        target.adMetaInfoLayout = null;
        target.imageViewOverlay = null;
        target.seekBar = null;
        target.buttonRewind = null;
        target.buttonForward = null;

        view2131362443.setOnClickListener(null);
        view2131362443 = null;
    }
}
