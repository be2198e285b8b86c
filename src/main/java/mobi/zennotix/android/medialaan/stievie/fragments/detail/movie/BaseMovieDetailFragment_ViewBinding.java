/*
 * Binds BaseMovieDetailFragment's movie views on top of the bindings of its base detail fragment.
 * The constructor first lets the parent binding fill the base fields. It then finds each movie
 * view by id, wires the play button to onPlayMovieButtonClicked through a debouncing listener, and
 * reads the tablet flag from resources. unbind clears these fields and the listener before handing
 * over to the parent's unbind, and throws IllegalStateException if called a second time.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.detail.movie;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.fragments.detail.BaseDetailFragment_ViewBinding;
import mobi.zennotix.android.medialaan.stievie.pvr.views.RecordButton;
import mobi.zennotix.android.medialaan.stievie.views.programs.PlayButton;

public class BaseMovieDetailFragment_ViewBinding extends BaseDetailFragment_ViewBinding {
  /**
   * Cleared on unbind; a null value means this binding's fields are already released.
   */
  private BaseMovieDetailFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same play button view.
   */
  private View viewPlayButton;

  public BaseMovieDetailFragment_ViewBinding(final BaseMovieDetailFragment target, View source) {
    // The parent binding runs first, so the base detail fields are set before the movie fields.
    super(target, source);

    this.target = target;

    View view;
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'textViewDescription'", TextView.class);
    target.textViewBroadcastDate = Utils.findRequiredViewAsType(source, R.id.textview_broadcast_date, "field 'textViewBroadcastDate'", TextView.class);
    target.textViewAvailability = Utils.findRequiredViewAsType(source, R.id.textview_availability, "field 'textViewAvailability'", TextView.class);
    target.imageViewHeader = Utils.findRequiredViewAsType(source, R.id.imageview_header, "field 'imageViewHeader'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.playbutton, "field 'playButton' and method 'onPlayMovieButtonClicked'");
    target.playButton = Utils.castView(view, R.id.playbutton, "field 'playButton'", PlayButton.class);
    viewPlayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayMovieButtonClicked(v);
      }
    });
    target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordbutton, "field 'recordButton'", RecordButton.class);
    target.layoutNicamLogos = Utils.findRequiredViewAsType(source, R.id.layout_nicam_logos, "field 'layoutNicamLogos'", LinearLayout.class);
    // tabletLayout is a resource value, not a view, so it is read here and not cleared in unbind.
    target.tabletLayout = source.getContext().getResources().getBoolean(R.bool.isTablet);
  }

  @Override
  public void unbind() {
    BaseMovieDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewDescription = null;
    target.textViewBroadcastDate = null;
    target.textViewAvailability = null;
    target.imageViewHeader = null;
    target.playButton = null;
    target.recordButton = null;
    target.layoutNicamLogos = null;

    viewPlayButton.setOnClickListener(null);
    viewPlayButton = null;

    // The parent's unbind runs last, after this class's own fields and listener are released.
    super.unbind();
  }
}
