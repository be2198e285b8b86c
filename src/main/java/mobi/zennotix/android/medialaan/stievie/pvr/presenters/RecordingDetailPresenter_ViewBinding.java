/*
 * Connects a RecordingDetailPresenter to its layout. The constructor looks up each view by id and
 * stores it in the presenter's fields, leaving absent views null, and sends touches on the
 * description view to onDescriptionClicked. unbind reverses this once, nulling every field and
 * detaching the touch listener.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.presenters;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import at.blogc.android.views.ExpandableTextView;

public class RecordingDetailPresenter_ViewBinding implements Unbinder {
  private RecordingDetailPresenter target;

  /**
   * Kept only so unbind can remove the touch listener set on it.
   */
  private View descriptionView;

  public RecordingDetailPresenter_ViewBinding(final RecordingDetailPresenter target, View source) {
    this.target = target;

    target.relativeLayoutLeftPane = Utils.findOptionalViewAsType(source, R.id.relativelayout_left_pane, "field 'relativeLayoutLeftPane'", RelativeLayout.class);
    target.nestedScrollView = Utils.findOptionalViewAsType(source, R.id.nestedscrollview, "field 'nestedScrollView'", NestedScrollView.class);
    target.imageViewHeader = Utils.findOptionalViewAsType(source, R.id.imageview_header, "field 'imageViewHeader'", ImageView.class);
    target.imageViewChannelIcon = Utils.findOptionalViewAsType(source, R.id.imageview_channel_icon, "field 'imageViewChannelIcon'", ImageView.class);
    target.textViewTitle = Utils.findOptionalViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
    target.textViewEpisodeTitle = Utils.findOptionalViewAsType(source, R.id.textview_episode_title, "field 'textViewEpisodeTitle'", TextView.class);
    // The description view is looked up directly because its touch listener is attached only when
    // the view exists; castView receives the possibly null view.
    View view = source.findViewById(R.id.textview_episode_description);
    target.textViewEpisodeDescription = Utils.castView(view, R.id.textview_episode_description, "field 'textViewEpisodeDescription'", ExpandableTextView.class);
    if (view != null) {
      descriptionView = view;
      view.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
          return target.onDescriptionClicked();
        }
      });
    }
    target.textViewAvailability = Utils.findOptionalViewAsType(source, R.id.textview_episode_availability, "field 'textViewAvailability'", TextView.class);
    target.layoutNicamLogos = Utils.findOptionalViewAsType(source, R.id.layout_nicam_logos, "field 'layoutNicamLogos'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RecordingDetailPresenter target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayoutLeftPane = null;
    target.nestedScrollView = null;
    target.imageViewHeader = null;
    target.imageViewChannelIcon = null;
    target.textViewTitle = null;
    target.textViewEpisodeTitle = null;
    target.textViewEpisodeDescription = null;
    target.textViewAvailability = null;
    target.layoutNicamLogos = null;

    if (descriptionView != null) {
      descriptionView.setOnTouchListener(null);
      descriptionView = null;
    }
  }
}
