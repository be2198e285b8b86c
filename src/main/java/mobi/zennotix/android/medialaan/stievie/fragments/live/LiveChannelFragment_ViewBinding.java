/*
 * Binds a live-channel fragment's spinner, tile view, close button and cast-play button from an
 * inflated view, and wires debounced clicks on the two buttons to the fragment's handlers. The
 * constructor does every lookup and listener setup at once. unbind reverses this, clearing the
 * fragment's view fields and removing the listeners through the two private view fields. Each
 * binding can be unbound only once, because unbind nulls target and throws if it runs again.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live;

import android.view.View;
import android.widget.ImageButton;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.views.Spinner;
import mobi.zennotix.android.medialaan.stievie.views.live.LiveTileView;

public class LiveChannelFragment_ViewBinding implements Unbinder {
  private LiveChannelFragment target;

  /**
   * Kept so unbind can still remove the click listener after the fragment's own field has been
   * cleared.
   */
  private View viewButtonClose;

  private View viewButtonCastPlay;

  public LiveChannelFragment_ViewBinding(final LiveChannelFragment target, View source) {
    this.target = target;

    View view;
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.liveTileView = Utils.findRequiredViewAsType(source, R.id.livetileview, "field 'liveTileView'", LiveTileView.class);
    // A required lookup throws an exception naming the field and method when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.button_close, "field 'buttonClose' and method 'onClosePlayerButtonClicked'");
    target.buttonClose = Utils.castView(view, R.id.button_close, "field 'buttonClose'", ImageButton.class);
    viewButtonClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClosePlayerButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_carousel_cast_play, "field 'buttonCastPlay' and method 'onCastPlayClicked'");
    // Stored as a plain View with no cast, so the layout may use any view type for this id.
    target.buttonCastPlay = view;
    viewButtonCastPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCastPlayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LiveChannelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call fail at the check above.
    this.target = null;

    target.spinner = null;
    target.liveTileView = null;
    target.buttonClose = null;
    target.buttonCastPlay = null;

    viewButtonClose.setOnClickListener(null);
    viewButtonClose = null;
    viewButtonCastPlay.setOnClickListener(null);
    viewButtonCastPlay = null;
  }
}
