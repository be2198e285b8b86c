/*
 * Finds EpisodeView's eight required child views in the inflated row, throwing if one is missing
 * or of the wrong type. It hooks a debounced click listener on the play button that calls
 * onPlayButtonClicked. The play button is kept so unbind() can remove that listener after nulling
 * every bound field; a second unbind throws.
 */
package mobi.zennotix.android.medialaan.stievie.views.programs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import at.blogc.android.views.ExpandableTextView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;

public class EpisodeView_ViewBinding implements Unbinder {
  private EpisodeView target;

  private View viewPlayButton;

  public EpisodeView_ViewBinding(final EpisodeView target, View source) {
    this.target = target;

    View view;
    // One lookup feeds both the playButton field and the click handler, as the description string
    // states.
    view = Utils.findRequiredView(source, R.id.playbutton, "field 'playButton' and method 'onPlayButtonClicked'");
    target.playButton = Utils.castView(view, R.id.playbutton, "field 'playButton'", PlayButton.class);
    viewPlayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        // The clicked view is not passed on, since onPlayButtonClicked takes no arguments.
        target.onPlayButtonClicked();
      }
    });
    // The remaining views are bound with a type check but get no listeners.
    target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordbutton, "field 'recordButton'", RecordButton.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
    target.relativeLayoutEpisode = Utils.findRequiredViewAsType(source, R.id.relativelayout_episode, "field 'relativeLayoutEpisode'", RelativeLayout.class);
    target.textViewBroadcastDate = Utils.findRequiredViewAsType(source, R.id.textview_broadcast_date, "field 'textViewBroadcastDate'", TextView.class);
    target.expandableTextViewDescription = Utils.findRequiredViewAsType(source, R.id.expandabletextview_description, "field 'expandableTextViewDescription'", ExpandableTextView.class);
    target.textViewAvailability = Utils.findRequiredViewAsType(source, R.id.textview_availability, "field 'textViewAvailability'", TextView.class);
    target.layoutNicamLogos = Utils.findRequiredViewAsType(source, R.id.layout_nicam_logos, "field 'layoutNicamLogos'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EpisodeView target = this.target;
    // A cleared target marks the binding as already released, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playButton = null;
    target.recordButton = null;
    target.textViewTitle = null;
    target.relativeLayoutEpisode = null;
    target.textViewBroadcastDate = null;
    target.expandableTextViewDescription = null;
    target.textViewAvailability = null;
    target.layoutNicamLogos = null;

    viewPlayButton.setOnClickListener(null);
    viewPlayButton = null;
  }
}
