/*
 * Grid spacing whose base size comes from my_stievie_grid_padding. It starts from the base left,
 * right and bottom offsets, plus top for position 0, then removes the right offset for some view
 * types and uses a separate top offset for types 7 and 3.
 */
package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

public final class GridSpacingItemDecoration extends BaseSpacingItemDecoration
{

  final int lastIndex;

  public GridSpacingItemDecoration(final Context context, final int spanCount)
  {
    super(context);
    lastIndex = spanCount - 1;
  }

  @Override
  public final void getItemOffsets(final Rect outRect,
                      final View view,
                      final RecyclerView parent,
                      final RecyclerView.State state)
  {
    // Runs first so that the view-type rules below override the base values.
    super.getItemOffsets(outRect, view, parent, state);

    final int position = parent.getChildAdapterPosition(view);
    // A view without an adapter position gets only the base spacing.
    if (position != RecyclerView.NO_POSITION)
    {
      // Needs an adapter attached; the position was already checked against NO_POSITION.
      final int viewType = parent.getAdapter().getItemViewType(position);

      // these view types get no right spacing
      if (viewType == 20)
        outRect.right = 0;
      if (viewType == 30)
        outRect.right = 0;
      if (viewType == 2 || viewType == 1 || viewType == 0)
        outRect.right = 0;
      // This replaces any top set by super, so a type 3 item at position 0 gets the button top
      // padding instead of the grid padding.
      if (viewType == 7 || viewType == 3)
        outRect.top = view.getContext().getResources().getDimensionPixelSize(R.dimen.my_stievie_grid_padding_top_button);
    }
  }

  /**
   * The base constructor calls this before subclass fields exist, which works because it returns
   * only a constant.
   */
  @Override
  @DimenRes
  protected final int getPaddingResId()
  {
    return R.dimen.my_stievie_grid_padding;
  }
}
