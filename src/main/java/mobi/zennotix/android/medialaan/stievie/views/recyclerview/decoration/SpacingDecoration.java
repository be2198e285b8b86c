/*
 * Puts a fixed pixel gap below every item except the adapter's last one.
 */
package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration
{

  private final int spacing;


  public SpacingDecoration(final int spacing)
  {
    this.spacing = spacing;
  }

  @Override
  final public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
  {
    // With 5 items, positions 0 to 3 get the gap and 4 gets none; a detached view (-1) with an
    // empty adapter also gets none.
    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1)
      outRect.bottom = spacing;
  }
}
