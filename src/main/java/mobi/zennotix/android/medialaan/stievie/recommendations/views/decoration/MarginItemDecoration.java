/*
 * Gives every item in the recommendations row fixed pixel insets read from dimension resources.
 * Each item gets a bottom and a right inset, and only the first item gets a left inset, so the
 * right margin spaces the items apart and the row starts with a single left gap.
 */
package mobi.zennotix.android.medialaan.stievie.recommendations.views.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

public final class MarginItemDecoration extends RecyclerView.ItemDecoration {

    protected int leftMargin;
    protected int rightMargin;
    protected int bottomMargin;

    public MarginItemDecoration(Context context) {
        leftMargin = context.getResources().getDimensionPixelSize(R.dimen.recommendations_margin_left);
        rightMargin = context.getResources().getDimensionPixelSize(R.dimen.recommendations_margin_right);
        bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.recommendations_margin_bottom);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Always add margin at the bottom
        outRect.bottom = bottomMargin;
        // Right margin
        outRect.right = rightMargin;
        // Add margin-left to first element only
        if(parent.getChildAdapterPosition(view) == 0) {
            outRect.left = leftMargin;
        }
    }
}
