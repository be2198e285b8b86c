/*
 * Divider using search_hr colour and height and the inherited padding_large spacing. Unlike the
 * parent, it draws under every child, and it can stretch each line one extra spacing to the right.
 */
package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

public final class SearchDividerItemDecoration extends DividerItemDecoration
{

  private final boolean extendToEdge;

  public SearchDividerItemDecoration(final Context context, boolean extendToEdge)
  {
    // Passing Integer.MIN_VALUE keeps the base spacing, and an inset of 0 starts the line at half
    // a spacing left of the child.
    super(context, R.color.search_hr, R.dimen.search_hr_height, Integer.MIN_VALUE, 0);
    this.extendToEdge = extendToEdge;
  }

  /**
   * Draws the divider below every item, the last item included
   */
  @Override
  public final void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state)
  {
    // super.onDraw is not called, so the parent's skip-last rule never runs.
    final Rect rect = new Rect();
    for (int i = 0; i < parent.getChildCount(); i++)
    {
      final View child = parent.getChildAt(i);

      int right = getDividerRight(child);

      if (extendToEdge)
      {
        // extend to the edge
        right = right + spacing;
      }
      rect.set(getDividerLeft(child), getDividerTop(child), right, getDividerBottom(child));
      c.drawRect(rect, dividerPaint);
    }
  }
}
