/*
 * Feeds a horizontal carousel of channel icons in which the first and last rows are blank spacers
 * and every row between shows an EpgChannelIconView. getItemViewType picks the row kind from its
 * position, onCreateViewHolder builds a spacer sized from the screen width or an icon view, and
 * bindItem gives each icon view its image path, its position and the shared click listener. The
 * click listener is read at bind time, so it should be set before rows are bound.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.adapters.list.BaseListAdapter;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgChannelIconView;

public final class EpgChannelIconAdapter extends BaseListAdapter {

    private final LayoutInflater inflater;
    /**
     * Handed to every icon view on each bind; a change reaches only rows bound after it, and null
     * is passed on as is.
     */
    public EpgChannelIconView.ChannelIconClickListener channelIconClickListener;

    @Override
    public void  bindItem(RecyclerView.ViewHolder holder, Object data) {
        // The cast runs before the holder type is checked, so every item, spacer rows included,
        // must be a String or null.
        final String iconPath = (String) data;
        if (holder instanceof ChannelIconViewHolder) {
            // This is the index in the full list, leading spacer included. Duplicate icon paths
            // each get their own position.
            final int index = holder.getAdapterPosition();

            ChannelIconViewHolder iconViewHolder = (ChannelIconViewHolder) holder;
            iconViewHolder.channelIconView.setImageUri(iconPath);
            iconViewHolder.channelIconView.setPosition(index);
            iconViewHolder.channelIconView.setChannelIconClickListener(channelIconClickListener);
        }
    }

    public EpgChannelIconAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    // the first and last positions are empty spacers, everything in between is a channel icon
    @Override
    public int getItemViewType(int position) {
        // Negative positions also count as spacers. With five items, positions 0 and 4 are spacers
        // and 1 to 3 are icons; with two items both rows are spacers.
        if (position <= 0) {
            return 0;
        }
        else if (position >= getItemCount() - 1) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.listitem_epg_channel_icon_empty, parent, false);
                final int deviceWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
                // The icon width comes from the same dimension the icon rows use, so the spacer
                // matches them.
                final int channelIconWidth = view.getContext().getResources().getDimensionPixelSize(R.dimen.epg_carousel_item_width);

                // spacer wide enough to let the outer icons scroll to the center of the screen
                final int emptyViewWidth = deviceWidth / 2 - channelIconWidth / 2;
                // The cast holds because inflating with the parent (attach false) gives the view
                // layout params of the RecyclerView's own type.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.width = emptyViewWidth;
                view.setLayoutParams(params);
                return new EmptyViewHolder(view);
            case 1:
                // Icon rows are built in code rather than inflated, so they share no layout
                // resource with the spacers.
                EpgChannelIconView channelIconView = new EpgChannelIconView(parent.getContext());
                return new ChannelIconViewHolder(channelIconView);
        }

        // Reached for any view type other than 0 or 1.
        throw new IllegalArgumentException("No such viewtype");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final class ChannelIconViewHolder extends RecyclerView.ViewHolder {
        final EpgChannelIconView channelIconView;

        public ChannelIconViewHolder(EpgChannelIconView itemView) {
            super(itemView);
            this.channelIconView = itemView;
        }

    }

}
