package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

/**
 * Base decoration for adding some padding/margin to a view.
 */
public abstract class BaseSpacingItemDecoration extends RecyclerView.ItemDecoration
{

  protected int spacing;

  /**
   * getPaddingResId is called from this constructor, so an override runs before the subclass's own
   * fields are set and must not read them.
   */
  public BaseSpacingItemDecoration(final Context context)
  {
    spacing = context.getResources().getDimensionPixelSize(getPaddingResId());
  }

  /**
   * Sets the left, right and bottom padding of every item and the top padding of the first item on the recyclerview
   */
  @Override
  public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
  {
    outRect.left = spacing;
    outRect.bottom = spacing;
    outRect.right = spacing;

    // Only the first item gets top spacing, so two neighbours never add up to a double gap.
    if (parent.getChildAdapterPosition(view) == 0)
      outRect.top = spacing;
  }

  /**
   * Sub-classes can override this to change the padding resource used
   * @return the resource id for the padding resource
   */
  @DimenRes
  protected int getPaddingResId()
  {
    return R.dimen.padding_large;
  }
}
