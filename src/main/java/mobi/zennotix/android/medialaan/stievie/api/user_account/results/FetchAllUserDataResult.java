/*
 * Bundles the watch history, favorites and channel results fetched for a user into one immutable
 * value. The constructor stores the three references as given, without checks, so any of them can
 * be null. The getters return those same objects.
 */
package mobi.zennotix.android.medialaan.stievie.api.user_account.results;

import mobi.zennotix.android.medialaan.stievie.api.channels.results.ChannelsResult;
import mobi.zennotix.android.medialaan.stievie.api.favorites.results.ListFavoritesResult;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.results.ListWatchHistoryResult;

public class FetchAllUserDataResult
{
	private final ListWatchHistoryResult listWatchHistoryResult;
	private final ListFavoritesResult listFavoritesResult;
	private final ChannelsResult channelsResult;

	/**
	 * Arguments come in the order watch history, favorites, channels, which differs from the
	 * getter order.
	 */
	public FetchAllUserDataResult(ListWatchHistoryResult listWatchHistoryResult, ListFavoritesResult listFavoritesResult, ChannelsResult channelsResult)
	{
		this.listWatchHistoryResult = listWatchHistoryResult;
		this.listFavoritesResult = listFavoritesResult;
		this.channelsResult = channelsResult;
	}

	public ListFavoritesResult getListFavoritesResult()
	{
		return listFavoritesResult;
	}

	public ListWatchHistoryResult getListWatchHistoryResult()
	{
		return listWatchHistoryResult;
	}

	public ChannelsResult getChannelsResult()
	{
		return channelsResult;
	}
}
