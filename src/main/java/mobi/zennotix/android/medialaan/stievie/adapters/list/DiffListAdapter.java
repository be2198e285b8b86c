package mobi.zennotix.android.medialaan.stievie.adapters.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;

public abstract class DiffListAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseListAdapter<T, VH> {
    @Override
    public final void setItems(List<T> newItemList) {
        if (newItemList == null) {
            newItemList = new ArrayList<>();
        }

        // An equal list produces no change and no notification.
        if (!CollectionUtils.areEqual(items, newItemList)) {
            if (CollectionUtils.isEmpty(newItemList)) {
                // Read the count before clearing, because getItemCount() reports the size of items.
                int itemCount = getItemCount();
                items.clear();
                if (itemCount > 0) {
                    notifyItemRangeRemoved(0, itemCount);
                }
            } else if (getItemCount() == 0) {
                int count = newItemList.size();
                items.addAll(newItemList);
                notifyItemRangeInserted(0, count);
            } else {
                // apply the difference as separate remove, insert and move notifications
                removeMissing(newItemList);
                addMissing(newItemList);
                moveItems(newItemList);
            }
        }
    }

    private void removeMissing(List<T> itemList) {
        List<T> oldItems = items;

        // Walk backwards so that removing index i does not shift entries that have not been
        // visited yet.
        for (int i = oldItems.size() - 1; i >= 0; i--) {
            T oldItem = oldItems.get(i);

            if (!itemList.contains(oldItem)) {
                items.remove(i);
                notifyItemRangeRemoved(i, 1);
            }
        }
    }

    private void addMissing(List<T> itemList) {
        List<T> oldItems = items;
        // oldItems is the same list as items, so each insert is seen by later count checks.
        // Matching uses equals, and a repeated item is added until items holds as many copies
        // as itemList has up to index i.
        for (int i = 0, s = itemList.size(); i < s; i++) {
            T toAdd = itemList.get(i);
            if (Collections.frequency(oldItems, toAdd) < Collections.frequency(itemList.subList(0, i + 1), toAdd)) {
                items.add(i, toAdd);
                notifyItemRangeInserted(i, 1);
            }
        }
    }

    private void moveItems(List<T> newItemList) {
        List<T> oldItems = items;

        // This runs after removals and additions, so both lists hold the same elements and only
        // the order differs.
        for (int i = newItemList.size() - 1; i >= 0; i--) {
            T newItem = newItemList.get(i);
            int oldIndex = oldItems.indexOf(newItem);
            if (oldIndex >= 0 && oldIndex != i) {
                T movedItem = items.remove(oldIndex);
                items.add(i, movedItem);
                notifyItemMoved(oldIndex, i);
            }
        }
    }
}
