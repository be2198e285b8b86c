package mobi.zennotix.android.medialaan.stievie.views.videoview;

import android.view.View;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerEventAdapter;

final public class SelectedStateListener extends PlayerEventAdapter {

  private final View view;
  private final PlayerController player;

  public SelectedStateListener(final View view, final PlayerController player) {
    this.view = view;
    this.player = player;
  }

  /**
   * On every state change, super runs first and then player.isPlaying() is copied into the view's selected
   * state.
   */
  @Override public final void onStateChanged(final PlayerController.State state) {
    super.onStateChanged(state);

    view.setSelected(player.isPlaying());
  }
}
