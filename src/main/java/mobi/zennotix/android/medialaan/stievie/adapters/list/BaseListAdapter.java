/*
 * Holds the items in its own list and binds each holder from the item at its position through
 * bindItem.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.adapters.ItemAdapter;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends ItemAdapter<T, VH> {
    public final List<T> items = new ArrayList<>();

    /**
     * Copies the given items into the adapter's list, treats null as empty, then redraws every
     * row.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public final T getItem(int position) {
        // Positions outside the list throw from List.get.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        bindItem(holder, getItem(position));
    }

    public abstract void bindItem(VH holder, T item);
}
