package mobi.zennotix.android.medialaan.stievie.views.videoview;

import android.view.View;

import com.branovex.android.player.ak;
import com.branovex.android.player.b_2;

final public class SelectedStateListener extends b_2 {

  private final View view;
  private final ak player;

  public SelectedStateListener(final View view, final ak player) {
    this.view = view;
    this.player = player;
  }

  /**
   * On every state change, super runs first and then player.j() is copied into the view's selected
   * state.
   */
  @Override public final void a(final ak.l state) {
    super.a(state);

    view.setSelected(player.j());
  }
}
