/*
 * Supplies list diffing for RecyclerDiffHelper. A null list counts as empty. Two positions hold
 * the same item when the old item equals the new one. equals is called on the old item, so T's
 * equals defines identity and the old item must not be null.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.diff;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.RecyclerDiffHelper;

public final class FinalListDiffCallback<T> extends RecyclerDiffHelper.DiffAdapterBase {

    private final List<T> oldItems;
    private final List<T> newItems;

    /**
     * Both lists are kept as passed, not copied, so changing them before the diff runs changes its
     * result.
     */
    public FinalListDiffCallback(List<T> oldItems, List<T> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public final int getOldListSize() {
        if (oldItems != null) {
            return oldItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public final int getNewListSize() {
        if (newItems != null) {
            return newItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final T oldItem = CollectionUtils.getItem(oldItems, oldItemPosition);
        final T newItem = CollectionUtils.getItem(newItems, newItemPosition);
        //noinspection ConstantConditions
        return oldItem.equals(newItem);
    }
}
