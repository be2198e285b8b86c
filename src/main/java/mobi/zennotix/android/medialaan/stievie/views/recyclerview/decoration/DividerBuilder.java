package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.content.Context;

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
}
