/*
 * Backs the fragment adapter with a list of objects. The item count comes from that list, each
 * fragment is made from the item at its position, and stable ids come from getStableIdFor, which
 * defaults to the position.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectFragmentAdapter<T> extends FragmentRecyclerAdapter {
    public final List<T> items = new ArrayList<>();

    public ObjectFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public final T getItem(int position) {
        int itemCount = getItemCount();
        // Out-of-range positions give null, so createItemFragment and getStableIdFor can receive
        // null.
        if (position >= 0 && position < itemCount) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Fragment createFragment(int position) {
        return createItemFragment(getItem(position));
    }

    public abstract Fragment createItemFragment(T item);

    @Override
    public final long getStableId(int position) {
        return getStableIdFor(position, getItem(position));
    }

    public long getStableIdFor(int position, T item) {
        return super.getStableId(position);
    }
}
