package mobi.zennotix.android.medialaan.stievie.ui.snap;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snap helper that reports every snap view to its listener and, for a LinearLayoutManager,
 * snaps to the neighbouring item when the first or the last item would be snapped.
 */
public final class EdgeSnapHelper extends LinearSnapHelper {

    public interface SnapListener {
        void onSnapped(View snapped);
    }

    public SnapListener listener;
    private RecyclerView recyclerView;

    /**
     * Attaches this helper to the given RecyclerView and keeps a reference to it.
     *
     * @param recyclerView the RecyclerView to attach to, may be null
     */
    @Override
    public final void attachToRecyclerView(final RecyclerView recyclerView) {
        // A null argument leaves the previously stored RecyclerView in place.
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
        }
    }

    @Override
    public final View findSnapView(final RecyclerView.LayoutManager layoutManager) {
        View view = super.findSnapView(layoutManager);

        // The listener receives the view from the superclass call, before any neighbour
        // substitution below.
        listener.onSnapped(view);

        if (view != null && recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            if (recyclerView.getAdapter() != null) {
                final LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int itemCount = recyclerView.getAdapter().getItemCount();
                final int position = lm.getPosition(view);
                // With a single item it is kept. Otherwise the first item is replaced by index 1
                // and the last by the one before it; with 5 items, index 4 becomes index 3.
                if (position == 0 && itemCount > 1) {
                    // Snap to the second item instead of the first one
                    return lm.findViewByPosition(1);
                } else if (position == itemCount - 1 && itemCount > 1) {
                    // Return second to last item if the last item is found
                    return lm.findViewByPosition(itemCount - 2);
                }
            }
        }
        return view;
    }
}
