package mobi.zennotix.android.medialaan.stievie.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that, after every layout pass and every scroll, hands each child to an
 * {@link ItemTransformer} together with the child's position relative to the centre of the list.
 */
public class ItemTransformers extends RecyclerView {

    /**
     * Changes the look of an item from where it stands.
     */
    public interface ItemTransformer {
        /**
         * @param item        the item view
         * @param position    the distance of the item's centre from the centre of the list, in
         *                    item sizes: 0 is centred, -1 a full item towards the start, 1 a full
         *                    item towards the end
         * @param orientation the scroll direction of the list, HORIZONTAL or VERTICAL
         */
        void transformItem(View item, float position, int orientation);
    }

    private ItemTransformer itemTransformer;

    public ItemTransformers(Context context) {
        this(context, null);
    }

    public ItemTransformers(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTransformers(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemTransformer(ItemTransformer transformer) {
        this.itemTransformer = transformer;
        transformItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    private void transformItems() {
        if (itemTransformer == null) {
            return;
        }
        final LayoutManager layoutManager = getLayoutManager();
        final int orientation = layoutManager != null && layoutManager.canScrollVertically()
                && !layoutManager.canScrollHorizontally() ? VERTICAL : HORIZONTAL;
        final float center = orientation == HORIZONTAL
                ? (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f
                : (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            final float childCenter;
            final int size;
            if (orientation == HORIZONTAL) {
                childCenter = (child.getLeft() + child.getRight()) / 2f;
                size = child.getWidth();
            } else {
                childCenter = (child.getTop() + child.getBottom()) / 2f;
                size = child.getHeight();
            }
            final float position = size > 0 ? (childCenter - center) / size : 0f;
            itemTransformer.transformItem(child, position, orientation);
        }
    }
}
