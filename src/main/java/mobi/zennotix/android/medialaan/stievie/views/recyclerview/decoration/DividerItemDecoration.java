package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * General purpose divider decoration for vertical RecyclerViews
 * param: dividerHeight to set the height of the divider
 * param: color to set the color of the divider
 */
public class DividerItemDecoration extends BaseSpacingItemDecoration
{
  protected final Paint dividerPaint = new Paint();
  private final int dividerHeight;
  private final int dividerInset;

  public DividerItemDecoration(final Context context,
                               @ColorRes final int dividerColor,
                               @DimenRes final int dividerHeightRes,
                               @DimenRes final int horizontalMargin,
                               final int horizontalInset)
  {
    // use padding as top and bottom margin
    super(context);
    dividerPaint.setColor(androidx.core.content.ContextCompat.getColor(context, dividerColor));
    dividerHeight = context.getResources().getDimensionPixelSize(dividerHeightRes);
    // Integer.MIN_VALUE marks "no margin given" and keeps the spacing from getPaddingResId.
    if (horizontalMargin != Integer.MIN_VALUE)
      spacing = context.getResources().getDimensionPixelSize(horizontalMargin);
    dividerInset = horizontalInset;
  }

  @Override
  public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state)
  {
    super.onDraw(c, parent, state);

    final Rect rect = new Rect();
    for (int i = 0; i < parent.getChildCount(); i++)
    {
      final View child = parent.getChildAt(i);
      // no divider below the last item
      int position = parent.getLayoutManager().getPosition(child);
      // position + 1 must be below the adapter's count, which fails only for the last position.
      if (position + 1 < parent.getAdapter().getItemCount())
      {
        rect.set(getDividerLeft(child), getDividerTop(child), getDividerRight(child), getDividerBottom(child));
        c.drawRect(rect, dividerPaint);
      }
    }
  }

  /**
   * Calculate the left padding of the divider
   *
   * @param view
   *          View to draw the divider to
   * @return the correct padding value
   */
  protected final int getDividerLeft(final View view)
  {
    // The divider starts half a spacing left of the view, in the gap the base class leaves on each
    // side. spacing 15 gives 7, by integer division.
    return (view.getLeft() - spacing / 2) + dividerInset;
  }

  /**
   * Calculate the top padding of the given view
   *
   * @param view
   *          View to draw the divider to
   * @return the correct padding value
   */
  protected final int getDividerTop(final View view)
  {
    // The divider's bottom edge lies on the middle of the gap below the view, and it is
    // dividerHeight tall above that. View bottom 100, spacing 16, height 2 gives top 106.
    return view.getBottom() + spacing / 2 - dividerHeight;
  }

  /**
   * Calculate right padding of the divider
   *
   * @param view
   *          View to draw the divider to
   * @return the correct padding value
   */
  protected final int getDividerRight(final View view)
  {
    return view.getRight() + spacing / 2 - dividerInset;
  }

  /**
   * Calculate the bottom padding of the divider
   *
   * @param view
   *          View to draw the divider to
   * @return the correct padding value
   */
  protected final int getDividerBottom(final View view)
  {
    // With view bottom 100 and spacing 16, this gives 108.
    return view.getBottom() + spacing / 2;
  }
}
