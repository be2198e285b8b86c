/*
 * Wraps an item view as a RecyclerView holder with no fields, binding or behaviour of its own.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlainViewHolder extends RecyclerView.ViewHolder {
    public PlainViewHolder(final View itemView) {
        super(itemView);
    }
}
