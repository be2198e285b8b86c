/*
 * A grid layout manager paired with an inner smooth scroller. The scroller asks the enclosing
 * manager which way the target position lies and, when scrolling vertically, ends with the target
 * item's top edge aligned to the start of the list.
 */
package mobi.zennotix.android.medialaan.stievie.views.my_stievie;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class MyStievieGridLayoutManager
        extends GridLayoutManager {

    public MyStievieGridLayoutManager(final int spanCount) {
        // The layout manager does not use the context.
        super(null, spanCount);
    }

    public MyStievieGridLayoutManager(final Context context, final AttributeSet attrs,
                                       final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * {@link LinearSmoothScroller} that takes its scroll vector from this layout manager.
     */
    public final class GridSmoothScroller
            extends LinearSmoothScroller {

        /**
         * The scroller is a non-static inner class, so it can only be created through an existing
         * manager instance whose vector computation it borrows.
         */
        public GridSmoothScroller(final Context context) {
            super(context);
        }

        @Override
        public final PointF computeScrollVectorForPosition(final int targetPosition) {
            // Delegates to the enclosing manager, which knows the grid's orientation and current
            // first position.
            return MyStievieGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public final int getVerticalSnapPreference() {
            // SNAP_TO_START ends every vertical scroll with the target's top at the list's top,
            // whichever direction the scroll came from.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
