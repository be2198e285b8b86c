package mobi.zennotix.android.medialaan.stievie.adapters.diff;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;

/**
 * Diff callback over two lists in which a null list counts as empty. Items match by equals, and
 * contents always count as unchanged unless a subclass overrides that.
 */
public class ListDiffCallback<T> extends DiffUtil.Callback {

    protected final List<T> oldItems;
    protected final List<T> newItems;

    public ListDiffCallback(List<T> oldItems, List<T> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public final int getOldListSize() {
        // A null old list reports size 0, so every new item counts as inserted.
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
        // The diff only asks for positions below the reported sizes, so a null list is never
        // indexed here.
        final T oldItem = CollectionUtils.getItem(oldItems, oldItemPosition);
        final T newItem = CollectionUtils.getItem(newItems, newItemPosition);
        //noinspection ConstantConditions
        return oldItem.equals(newItem);
    }

    /**
     * Treats the contents of the two items with the given index as the same by default.
     *
     * @param oldItemPosition position in the OLD list
     * @param newItemPosition position in the NEW list
     * @return whether the content of the given items are the same
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }
}
