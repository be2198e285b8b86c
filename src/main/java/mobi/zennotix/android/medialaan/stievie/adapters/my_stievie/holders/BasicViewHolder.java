/*
 * A RecyclerView holder that only wraps the given item view and adds no fields, binding or
 * behaviour of its own.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BasicViewHolder extends RecyclerView.ViewHolder {
    public BasicViewHolder(final View itemView) {
        super(itemView);
    }
}
