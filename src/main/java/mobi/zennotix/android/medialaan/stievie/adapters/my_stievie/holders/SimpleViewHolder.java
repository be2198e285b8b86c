/*
 * Holds an item view for RecyclerView without adding fields or binding logic.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(final View itemView) {
        super(itemView);
    }
}
