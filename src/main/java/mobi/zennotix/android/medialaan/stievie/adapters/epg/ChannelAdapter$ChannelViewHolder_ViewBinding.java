/*
 * Binds the channel row's EpgTileView to its holder: the constructor looks up R.id.epgtileview in
 * the row and assigns epgTileView, and unbind nulls that field; a second unbind throws
 * IllegalStateException.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.epg;

import android.view.View;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.epg.EpgTileView;

public class ChannelAdapter$ChannelViewHolder_ViewBinding implements Unbinder {
  private ChannelAdapter.ChannelViewHolder target;

  public ChannelAdapter$ChannelViewHolder_ViewBinding(ChannelAdapter.ChannelViewHolder target,
      View source) {
    this.target = target;

    target.epgTileView = Utils.findRequiredViewAsType(source, R.id.epgtileview, "field 'epgTileView'", EpgTileView.class);
  }

  @Override
  public void unbind() {
    ChannelAdapter.ChannelViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.epgTileView = null;
  }
}
