/*
 * A percent-based relative layout that serves as one carousel item and passes carousel callbacks
 * on to its direct children. When it is attached to a window, it collects each child that
 * implements the transformer or listener interface into two lists. transformItem and the scroll
 * and position callbacks then loop over those lists, and detaching empties them. Children added
 * after attachment are not picked up until the view is attached again.
 */
package mobi.zennotix.android.medialaan.stievie.views.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.percentlayout.widget.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.ItemTransformers;

public class CarouselItemViewGroup extends PercentRelativeLayout
    implements CarouselRecyclerView.CarouselListener, ItemTransformers.ItemTransformer {
    /**
     * Filled only in onAttachedToWindow; a child implementing both interfaces ends up in both
     * lists.
     */
    private final List<ItemTransformers.ItemTransformer> itemTransformers = new ArrayList<>();
    private final List<CarouselRecyclerView.CarouselListener> scrollStateListeners = new ArrayList<>();

    public CarouselItemViewGroup(Context context) {
        this(context, null);
    }

    public CarouselItemViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselItemViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only direct children are scanned; deeper descendants are never reached.
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ItemTransformers.ItemTransformer) {
                itemTransformers.add((ItemTransformers.ItemTransformer) child);
            }
            if (child instanceof CarouselRecyclerView.CarouselListener) {
                scrollStateListeners.add((CarouselRecyclerView.CarouselListener) child);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Emptying both lists here pairs with the scan on attach, so a later reattach starts from
        // empty lists instead of adding the same children twice.
        itemTransformers.clear();
        scrollStateListeners.clear();
    }

    @Override
    public final void transformItem(View view, float position, int orientation) {
        // Each child transforms itself
        for (ItemTransformers.ItemTransformer itemTransformer : itemTransformers) {
            // The view argument is ignored; each child is handed itself as the view, and the cast
            // holds because only View children were collected.
            itemTransformer.transformItem((View) itemTransformer, position, orientation);
        }
    }

    @Override
    public final void onScrollStateChanged(CarouselRecyclerView parent, int newState) {
        for (CarouselRecyclerView.CarouselListener listener : scrollStateListeners) {
            listener.onScrollStateChanged(parent, newState);
        }
    }

    @Override
    public final void onPositionSelected(CarouselRecyclerView parent, int position) {
        for (CarouselRecyclerView.CarouselListener listener : scrollStateListeners) {
            listener.onPositionSelected(parent, position);
        }
    }
}
