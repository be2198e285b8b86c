/*
 * Shows each RecyclerView item as a fragment, which is added through the FragmentManager and then
 * handed to RecyclerView as the item view. getItemViewType gives every position its own view type
 * from a counter. onCreateViewHolder maps that type back to a position, records the position's
 * stable id and adds a fragment tagged by container id and stable id. The itemIds and stableIds
 * lists follow adapter positions, and the observer registered in the constructor updates them on
 * each notify call. On removal, fragments are found by their tag and removed.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView.Adapter} which uses a {@link Fragment} for each item view.
 */
public abstract class FragmentRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * Adds and removes every item fragment, and each commit here allows state loss.
     */
    final FragmentManager fragmentManager;
    /**
     * Source of view types: each position without one takes the next value, and the counter only
     * goes up.
     */
    private int nextItemId = 0;
    /**
     * View type per adapter position, null until getItemViewType assigns one; it keeps the same
     * length and order as stableIds.
     */
    final List<Integer> itemIds;
    /**
     * Stable id per position, used to rebuild the tag of that position's fragment when it must be
     * removed.
     */
    final List<Long> stableIds;
    /**
     * Id of the attached RecyclerView, which removeFragment uses to rebuild tags.
     */
    private int containerId;
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        // Clearing both ids makes the next getItemViewType call hand out a new view type, so
        // RecyclerView creates a new holder and fragment for the changed position; positions past
        // the end of the lists are skipped.
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount && positionStart + i < itemIds.size(); i++) {
                itemIds.set(positionStart + i, null);
                stableIds.set(positionStart + i, null);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Each insert at the same index pushes the earlier nulls right, so inserting 2 at
            // position 1 into [a, b] gives [a, null, null, b].
            for (int i = 0; i < itemCount; i++) {
                itemIds.add(positionStart, null);
                stableIds.add(positionStart, null);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // All removals for the range share one transaction, which is committed only if it
            // holds an operation.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < itemCount && positionStart < itemIds.size(); i++) {
                // Removing at positionStart each time works because the list shifts left: removing
                // 2 at 1 from [a, b, c, d] takes b, then c.
                itemIds.remove(positionStart);
                Long stableId = stableIds.remove(positionStart);
                removeFragment(stableId, transaction);
            }

            if (!transaction.isEmpty()) {
                transaction.commitAllowingStateLoss();
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Copies are taken first because subList views become invalid once the backing lists
            // change.
            List<Integer> toMove = new ArrayList<>(itemIds.subList(fromPosition, fromPosition + 1));
            List<Long> toMoveStable = new ArrayList<>(stableIds.subList(fromPosition, fromPosition + 1));

            // Moving up, the entry is removed first so toPosition still names the right slot.
            // Moving down, it is inserted after toPosition and the old slot is removed after that.
            // For [a, b, c] with 0 to 2, the add gives [a, b, c, a] and the remove gives [b, c,
            // a].
            if (fromPosition > toPosition) {
                for (int i = 0; i <= 0; i++) {
                    itemIds.remove(fromPosition);
                    stableIds.remove(fromPosition);
                }

                itemIds.addAll(toPosition, toMove);
                stableIds.addAll(toPosition, toMoveStable);
            } else {
                itemIds.addAll(toPosition + 1, toMove);
                stableIds.addAll(toPosition + 1, toMoveStable);

                for (int i = 0; i <= 0; i++) {
                    itemIds.remove(fromPosition);
                    stableIds.remove(fromPosition);
                }
            }
        }
    };

    public FragmentRecyclerAdapter(FragmentManager fragmentManager) {
        // Calls the superclass setter directly because this class's override throws.
        super.setHasStableIds(true);
        // Observing its own notify calls keeps itemIds and stableIds in step with positions.
        super.registerAdapterDataObserver(dataObserver);
        this.fragmentManager = fragmentManager;
        itemIds = new ArrayList<>();
        stableIds = new ArrayList<>();
    }

    @Override
    public final int getItemViewType(int position) {
        // A unique type per position keeps RecyclerView from sharing a holder between positions,
        // and onCreateViewHolder depends on that mapping.
        Integer itemId = CollectionUtils.getItem(itemIds, position);

        if (itemId == null) {
            // Pads both lists so the set calls stay in range: with empty lists, position 2 gives
            // three nulls, then slot 2 gets type 0 and, by default, stable id 2.
            while (itemIds.size() <= position) {
                itemIds.add(null);
                stableIds.add(null);
            }

            itemId = nextItemId++;
            itemIds.set(position, itemId);
            stableIds.set(position, getStableId(position));
        }

        return itemId;
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        // Refuses every change, so the flag set in the constructor stays true.
        throw new IllegalStateException("stableIds is always true");
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // removeFragment builds tags from this id, so it must match the container id used in
        // onCreateViewHolder.
        containerId = recyclerView.getId();
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removes every fragment still found by its stable id in one transaction; a null id gives
        // a tag ending in null.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Long itemId : stableIds) {
            removeFragment(itemId, transaction);
        }

        if (!transaction.isEmpty()) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Return a new Fragment to be displayed at {@code position}.
     *
     * @return non-nullable Fragment instance
     */
    public abstract Fragment createFragment(int position);

    /**
     * @param containerViewId container view id
     * @param itemId          stable item id returned by {@link #getStableId(int)}
     * @return Fragment tag to use for the switcher
     */
    private static String fragmentTag(int containerViewId, Long itemId) {
        // For example, container 7 and stable id 3 give android:switcher:7:3.
        return "android:switcher:" + containerViewId + ":" +
                (itemId == null ? "null" : itemId);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup container, int viewType) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Looks for the position that getItemViewType gave this type, and falls back to 0 if none
        // matches.
        int position = 0;
        for (int i = 0; i < itemIds.size(); i++) {
            if (itemIds.get(i) != null && itemIds.get(i) == viewType) {
                position = i;
                break;
            }
        }

        // The stable id is recomputed and stored so it matches the tag this fragment is added
        // under, which removeFragment later looks up.
        long stableId = getStableId(position);
        stableIds.set(position, stableId);
        String name = fragmentTag(container.getId(), stableId);

        Fragment fragment = createFragment(position);
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        Logger.verbose(
                "FragmentRecyclerViewAdapter",
                "Adding item #" + stableId + ": f=" + fragment
        );

        transaction.add(container.getId(), fragment, name);
        transaction.commitAllowingStateLoss();
        // Runs the add at once, so the fragment's view exists before the holder is built from it.
        fragmentManager.executePendingTransactions();
        // androidx's RecyclerView adds the item view itself and refuses one that is attached.
        container.removeView(fragment.getView());

        FragmentViewHolder v = new FragmentViewHolder(fragment);
        // The holder is tied to one fragment and binding does nothing, so reusing it at another
        // position would show the wrong content.
        v.setIsRecyclable(false);
        return v;
    }

    /**
     * Needs no binding, because the fragment was built for its position in onCreateViewHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // no-op
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        FragmentViewHolder viewHolder = (FragmentViewHolder) holder;
        Logger.verbose(
                "FragmentRecyclerViewAdapter",
                "Detaching item #" + viewHolder.getItemId() + ": f=" + viewHolder.fragment
                        + " v=" + viewHolder.fragment.getView()
        );

        // The fragment is removed as soon as its view leaves the window, with its visibility hint
        // cleared first.
        if (viewHolder.fragment.getUserVisibleHint()) {
            viewHolder.fragment.setUserVisibleHint(false);
        }

        final FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.remove(viewHolder.fragment);
        trans.commitAllowingStateLoss();
    }

    /**
     * Provide a stable ID based on the item position. Subclasses may override
     * this method if stable item IDs can be mapped to the underlying data for this adapter.
     *
     * @return stable id based on the item position
     */
    public long getStableId(int position) {
        return position;
    }

    /**
     * Queues removal of the fragment tagged with containerId and this id on the caller's
     * transaction, which the caller commits.
     */
    final void removeFragment(Long itemId, FragmentTransaction transaction) {
        try {
            String name = fragmentTag(containerId, itemId);
            Fragment fragment = fragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                if (fragment.getUserVisibleHint()) {
                    fragment.setUserVisibleHint(false);
                }

                transaction.remove(fragment);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("FragmentRecyclerViewAdapter", e.getMessage(), e);
        }
    }

    /**
     * Wraps a Fragment so that its view can be used as an item view.
     */
    public static final class FragmentViewHolder extends RecyclerView.ViewHolder {
        public final Fragment fragment;

        FragmentViewHolder(Fragment fragment) {
            // The fragment's view must already exist, which onCreateViewHolder ensures by
            // executing pending transactions first.
            super(fragment.getView());
            this.fragment = fragment;
        }
    }
}
