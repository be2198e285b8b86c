/*
 * Binds the live-to-live fragment's thumbnail, channel icon and title views from the inflated
 * layout, failing when any id is missing. unbind clears them again and may run only once per
 * binding.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveToLiveFragment_ViewBinding implements Unbinder {
  private LiveToLiveFragment target;

  public LiveToLiveFragment_ViewBinding(LiveToLiveFragment target, View source) {
    this.target = target;

    target.imageViewThumbnail = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'imageViewThumbnail'", ImageView.class);
    target.imageViewChannelIcon = Utils.findRequiredViewAsType(source, R.id.imageview_channel_icon, "field 'imageViewChannelIcon'", ImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    LiveToLiveFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw instead of clearing the fields twice.
    this.target = null;

    target.imageViewThumbnail = null;
    target.imageViewChannelIcon = null;
    target.textViewTitle = null;
  }
}
