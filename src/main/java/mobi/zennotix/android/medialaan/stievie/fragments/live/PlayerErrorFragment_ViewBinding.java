/*
 * Binds the player error fragment's thumbnail, title and description views, and hooks a debounced
 * click on the try-again button to the fragment's handler. The try-again view is looked up only
 * for its listener and is not assigned to any fragment field. unbind clears the three fields and
 * the listener, and throws if called a second time.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlayerErrorFragment_ViewBinding implements Unbinder {
  private PlayerErrorFragment target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View viewButtonTryAgain;

  public PlayerErrorFragment_ViewBinding(final PlayerErrorFragment target, View source) {
    this.target = target;

    View view;
    target.imageViewThumbnail = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'imageViewThumbnail'", ImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'textViewTitle'", TextView.class);
    target.textViewDescription = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'textViewDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_try_again, "method 'onTryAgainButtonClicked'");
    viewButtonTryAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view through to the handler.
        target.onTryAgainButtonClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PlayerErrorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewThumbnail = null;
    target.textViewTitle = null;
    target.textViewDescription = null;

    viewButtonTryAgain.setOnClickListener(null);
    viewButtonTryAgain = null;
  }
}
