/*
 * Declares an adapter whose subclasses supply the item at a given position.
 */
package mobi.zennotix.android.medialaan.stievie.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract T getItem(int position);
}
