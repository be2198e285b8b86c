/*
 * Adds padding_large on the left, right and bottom of every item and on top of adapter position 0
 * only; useXlargePadding can later widen the left side.
 */
package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

public final class PaddingItemDecoration extends RecyclerView.ItemDecoration
{

  private final Context context;
  protected int left;
  protected int right;
  protected int top;
  protected int bottom;


  public PaddingItemDecoration(final Context context)
  {
    this.context = context;
    // One pixel size, read once, seeds all four sides.
    final int largePadding = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
    left = largePadding;
    right = largePadding;
    top = largePadding;
    bottom = largePadding;
  }

  @Override
  public final void getItemOffsets(final Rect outRect,
                      final View view,
                      final RecyclerView parent,
                      final RecyclerView.State state)
  {
    outRect.left = left;
    outRect.bottom = bottom;
    outRect.right = right;

    // Items other than position 0 leave outRect.top as it was passed in.
    if (parent.getChildAdapterPosition(view) == 0)
      outRect.top = top;
  }

  /**
   * Only the left side changes; the other three keep padding_large. The new value is read on the
   * next call of getItemOffsets.
   */
  public final void useXlargePadding()
  {
    // The value is read from resources each call, so repeated calls give the same result.
    left = context.getResources().getDimensionPixelSize(R.dimen.padding_xlarge);
  }
}
