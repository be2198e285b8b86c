/*
 * Divider under every visible child, spaced by epg_date_selector_divider_margin instead of the
 * base padding, and drawn with the standard divider colour and height.
 */
package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

public final class SpacingItemDecoration extends DividerItemDecoration
{

  public SpacingItemDecoration(final Context context)
  {
    // The margin resource replaces spacing, which sets both the item offsets and the half-spacing
    // overhang of the line on each side.
    super(context, R.color.divider, R.dimen.divider_height, R.dimen.epg_date_selector_divider_margin, 0);
  }

  /**
   * Draws the divider below every item, the last item included
   */
  @Override
  public final void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state)
  {
    // Unlike the parent, the last item gets a divider too, because no adapter position is checked.
    final Rect rect = new Rect();
    for (int i = 0; i < parent.getChildCount(); i++)
    {
      final View child = parent.getChildAt(i);
      rect.set(getDividerLeft(child), getDividerTop(child), getDividerRight(child), getDividerBottom(child));
      c.drawRect(rect, dividerPaint);
    }
  }
}
