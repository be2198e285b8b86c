/*
 * Binds EpgChannelIconView's icon field and routes taps on that view to channelIconClicked; unbind
 * undoes both.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EpgChannelIconView_ViewBinding implements Unbinder {
  private EpgChannelIconView target;

  private View channelIconView;

  public EpgChannelIconView_ViewBinding(final EpgChannelIconView target, View source) {
    this.target = target;

    View view;
    // Fails at once if the layout lacks the icon view. The message names the field and the method
    // that need it.
    view = Utils.findRequiredView(source, R.id.imageview_channel_icon, "field 'imageViewChannelIcon' and method 'channelIconClicked'");
    target.imageViewChannelIcon = Utils.castView(view, R.id.imageview_channel_icon, "field 'imageViewChannelIcon'", ImageView.class);
    channelIconView = view;
    // The debouncing listener ignores rapid repeated taps, so near-simultaneous clicks run the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.channelIconClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EpgChannelIconView target = this.target;
    // unbind may run only once. A second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewChannelIcon = null;

    channelIconView.setOnClickListener(null);
    channelIconView = null;
  }
}
