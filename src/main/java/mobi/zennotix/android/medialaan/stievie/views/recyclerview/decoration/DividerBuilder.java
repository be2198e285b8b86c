package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.content.Context;

import androidx.annotation.DimenRes;

import be.stievie.R;

public final class DividerBuilder
{
  public final Context context;
  /**
   * Integer.MIN_VALUE marks a margin as not given; DividerItemDecoration treats this same value as
   * keeping the default spacing.
   */
  public int marginStart = Integer.MIN_VALUE;
  public int marginEnd = Integer.MIN_VALUE;
  public int color = R.color.divider;
  public int height = R.dimen.divider_height;

  public DividerBuilder(final Context context)
  {
    this.context = context;
  }

  /**
   * The spacing around each item, as a dimension resource.
   */
  public DividerBuilder marginRes(@DimenRes final int marginRes)
  {
    this.marginStart = marginRes;
    return this;
  }

  /**
   * How far the divider is drawn in from the item's edges, as a dimension resource.
   */
  public DividerBuilder paddingRes(@DimenRes final int paddingRes)
  {
    this.marginEnd = paddingRes;
    return this;
  }

  public DividerItemDecoration build()
  {
    final int inset = marginEnd != Integer.MIN_VALUE ? context.getResources().getDimensionPixelSize(marginEnd) : 0;
    return new DividerItemDecoration(context, color, height, marginStart, inset);
  }
}
