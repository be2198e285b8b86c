package mobi.zennotix.android.medialaan.stievie.views.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.h
{

  private final int spacing;


  public SpacingDecoration(final int spacing)
  {
    this.spacing = spacing;
  }

  @Override
  final public void a(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.t state)
  {
    // Every item except the last gets bottom spacing; the other sides are not touched.
    if (parent.getChildAdapterPosition(view) != parent.getAdapter().b() - 1)
      outRect.bottom = spacing;
  }
}
