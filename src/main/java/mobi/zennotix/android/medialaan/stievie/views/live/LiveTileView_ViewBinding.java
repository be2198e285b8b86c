/*
 * Assigns LiveTileView's annotated view fields from the source hierarchy after the superclass has
 * bound the inherited ones, and nulls them again on unbind. Every lookup is required, so a missing
 * id or a view of the wrong type throws during construction. unbind works once; a second call
 * throws IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.views.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import be.stievie.R;

import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.v2.ChannelTileView_ViewBinding;

public class LiveTileView_ViewBinding extends ChannelTileView_ViewBinding {
  private LiveTileView target;

  public LiveTileView_ViewBinding(LiveTileView target, View source) {
    super(target, source);

    this.target = target;

    // textViewLive is not bound here; the tile looks it up itself when attached.
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", LinearLayout.class);
    target.imageViewOverlay = Utils.findRequiredViewAsType(source, R.id.imageview_overlay, "field 'imageViewOverlay'", ImageView.class);
    target.imageViewTitleGradient = Utils.findRequiredViewAsType(source, R.id.imageview_title_gradient, "field 'imageViewTitleGradient'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_live_progress, "field 'progressBar'", ProgressBar.class);
    target.layoutNicamLogos = Utils.findRequiredViewAsType(source, R.id.layout_nicam_logos, "field 'layoutNicamLogos'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LiveTileView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what lets a repeated unbind be detected.
    this.target = null;

    target.layoutContent = null;
    target.imageViewOverlay = null;
    target.imageViewTitleGradient = null;
    target.progressBar = null;
    target.layoutNicamLogos = null;

    // The superclass releases its own fields after this class's fields are cleared.
    super.unbind();
  }
}
