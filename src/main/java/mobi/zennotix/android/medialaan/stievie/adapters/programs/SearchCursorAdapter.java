/*
 * Shows search results as rows of production titles. Each row inflates one layout and uses the
 * adapter itself as its click listener. A click finds the row's layout position in the parent
 * RecyclerView, fetches the item at that position from the DiffListAdapter base, and passes it to
 * the listener. bindItem fills in the title, and the nested holder gets its field through
 * ButterKnife.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.programs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.medialaan.stievie.adapters.list.DiffListAdapter;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;

public final class SearchCursorAdapter extends DiffListAdapter implements View.OnClickListener {

    /**
     * Public and may be null; clicks are ignored until it is set.
     */
    public SearchCursorAdapter.OnItemClickListener listener;
    private final LayoutInflater inflater;

    public SearchCursorAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = inflater.inflate(R.layout.listitem_search, parent, false);
        // One listener serves all rows, so a row is identified by its position at click time, not
        // at bind time.
        itemView.setOnClickListener(this);
        return new SearchItemViewHolder(itemView);
    }

    @Override
    public final void onClick(View v) {
        if (listener != null) {
            // Assumes the clicked row's direct parent is the RecyclerView; the cast fails
            // otherwise.
            final RecyclerView recyclerView = (RecyclerView) v.getParent();
            final int position = recyclerView.getChildLayoutPosition(v);
            // A row without a layout position produces no callback.
            if (position != RecyclerView.NO_POSITION) {
                final EpgProduction item = (EpgProduction) getItem(position);
                listener.onItemClick(v, item);
            }
        }
    }

    @Override
    public final void bindItem(final RecyclerView.ViewHolder holder, final Object item) {
        SearchItemViewHolder searchHolder = (SearchItemViewHolder) holder;
        EpgProduction searchItem = (EpgProduction) item;
        searchHolder.textViewTitle.setText(searchItem.getTitle());
    }

    public interface OnItemClickListener {
        void onItemClick(View view, final EpgProduction item);
    }

    public static class SearchItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textview_title)
        TextView textViewTitle;

        public SearchItemViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }
}
