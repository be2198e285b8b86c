/*
 * Binds the channel icon on top of the title and thumbnail that the base binding handles, and on
 * unbind clears the icon before the base fields.
 */
package mobi.zennotix.android.medialaan.stievie.views.v2;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.internal.Utils;

public class ChannelTileView_ViewBinding extends BaseTileView_ViewBinding {
  private ChannelTileView target;

  public ChannelTileView_ViewBinding(ChannelTileView target, View source) {
    super(target, source);
    this.target = target;

    // By this point super has already bound the title and thumbnail on the same target.
    target.imageViewChannelIcon = Utils.findRequiredViewAsType(source, R.id.imageview_channel_icon, "field 'imageViewChannelIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChannelTileView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewChannelIcon = null;

    // The base binding keeps its own target reference, so it runs its own already-cleared check
    // and nulls the base fields.
    super.unbind();
  }
}
