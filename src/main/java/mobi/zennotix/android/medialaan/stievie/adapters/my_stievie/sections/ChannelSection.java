/*
 * Lays out one channel's productions as adapter rows: a header with the channel logo, the first
 * visibleLimit productions or all of them, then a show-more or show-less row when the list is
 * longer than the limit or expanded. getItems lists the row keys and offsets marks where each row
 * kind begins; both follow showAll, which showAll and showLess flip. bind picks what to draw from
 * the holder type and a section-relative position.
 */
package mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.sections;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ChannelHeaderViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ProductionViewHolder;
import mobi.zennotix.android.medialaan.stievie.adapters.my_stievie.holders.ShowAllOrLessViewHolder;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.database.epg.models.ChannelProductions;

public final class ChannelSection implements ShowAllOrLessListener {

	final           ChannelProductions channelProductions;
	public          boolean            showAll;
	private final   int                visibleLimit;
	// Row boundaries: first production, show-more row, show-less row, end of section
	public final    int[]              offsets = new int[]{0, 0, 0, 0};
	private final   boolean            hasHeader;

	public ChannelSection(ChannelProductions channelProductions, int visibleLimit) {
		this.hasHeader = true;
		this.channelProductions = channelProductions;
		this.visibleLimit = visibleLimit;
		this.showAll = false;
		updateOffsets();
	}

	/**
	 * The position counts from the section's header at 0; the one-argument production bind leaves
	 * the row's source id and name unset.
	 */
	public final void bind(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof ChannelHeaderViewHolder) {
			((ChannelHeaderViewHolder) viewHolder).bindLogo(getLogoUrl());
		} else if (viewHolder instanceof ProductionViewHolder) {
			((ProductionViewHolder<EpgProduction>) viewHolder).bind(getProduction(position));
		} else if (viewHolder instanceof ShowAllOrLessViewHolder) {
			((ShowAllOrLessViewHolder)viewHolder).bind(this, showAll);
		}
	}

	private int getProductionCount() {
		return channelProductions.productions.size();
	}

	private String getLogoUrl() {
		if (channelProductions != null && channelProductions.channel != null) {
			return channelProductions.channel.getLogoUrl();
		}
		return "";
	}

	private EpgProduction getProduction(int position) {
		// Maps a row to a list index, e.g. position 1 with offsets[0] = 1 gives the first
		// production.
		return channelProductions.productions.get(position - offsets[0]);
	}

	@Override
	public final void showAll() {
		this.showAll = true;
		updateOffsets();
	}

	@Override
	public final void showLess() {
		this.showAll = false;
		updateOffsets();
	}

	public final List<Object> getItems() {
		List<Object> items = new ArrayList<>();
		// %S upper-cases its argument, so keys read as HEADER_ followed by the channel id in upper
		// case.
		items.add(String.format("%S%S", "HEADER_", channelProductions.channel.getId()));
		int count = getVisibleCount();
		for (int i = 0; i < count; i++) {
			items.add(channelProductions.productions.get(i));
		}
		String id = channelProductions.channel.getId();
		if (shouldShowMore()) {
			items.add(String.format("%S%S", "SHOW_MORE_", id));
		} else if (showAll) {
			items.add(String.format("%S%S", "SHOW_LESS_", id));
		}
		return items;
	}

	/**
	 * Example with visibleLimit 3 and 5 productions: collapsed gives offsets 1, 4, 5, 5 and items
	 * header, three productions, SHOW_MORE; after showAll it gives 1, 6, 6, 7 with SHOW_LESS at
	 * row 6.
	 */
	private void updateOffsets() {
		this.offsets[0] = 1;
		if (hasHeader) {
			this.offsets[1] = this.offsets[0] + getVisibleCount();
			this.offsets[2] = this.offsets[1] + (shouldShowMore() ? 1 : 0);
			this.offsets[3] = this.offsets[2] + (showAll ? 1 : 0);
		} else {
			this.offsets[1] = 2;
		}
	}

	public final boolean shouldShowMore() {
		return !showAll && isOverflowing();
	}

	private boolean isOverflowing() {
		return getProductionCount() > visibleLimit;
	}

	private int getVisibleCount() {
		if (!isOverflowing()) {
			return getProductionCount();
		}
		// Only an overflowing list is cut: collapsed shows visibleLimit items, expanded shows all.
		return !showAll ? visibleLimit : getProductionCount();
	}
}
