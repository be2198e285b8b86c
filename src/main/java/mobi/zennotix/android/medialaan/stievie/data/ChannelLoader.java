/*
 * Supplies the channel list as a stream that emits both the cached channels from the database and
 * the channels fetched from the API. The API list is written to the database through
 * ChannelRepository and filtered by UserRepository.filterChannels before it is emitted. Other
 * repositories start their channel-dependent queries from loadChannels, so each list it emits
 * re-runs their downstream work.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;

import java.util.List;

import rx.Observable;
import mobi.zennotix.android.medialaan.stievie.api.channels.ChannelsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.channels.results.ChannelsResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;

public final class ChannelLoader {


	private static ChannelLoader instance;


	public static ChannelLoader getInstance() {
		if (instance == null) {
			instance = new ChannelLoader();
		}
		return instance;
	}


	public static Observable<List<Channel>> loadChannels(final Context context) {

		if (context == null) {
			return Observable.error(new IllegalArgumentException("context cannot be null"));
		}

		// Load channels from the database; they may be outdated, so the API is queried as well.
		final Observable<List<Channel>> databaseObservable = ChannelRepository.getInstance().getChannels(context, false);

		// Get the channels from the API, and cache them to the DB.
		final Observable<List<Channel>> networkObservable = ChannelsApiManager.getInstance().channels()
				.flatMap(result -> cacheChannels(context, result));

		// merge subscribes to both sources at once, so the database list and the network list can
		// arrive in either order. distinctUntilChanged only drops a list that equals the one
		// emitted just before it.
		return Observable.merge(databaseObservable, networkObservable)
				.distinctUntilChanged();
	}

	/**
	 * The API channels are emitted only after saveChannels emits, and its Boolean is discarded.
	 * The filter is applied to this API branch only, not to the database list merged in
	 * loadChannels.
	 */
	private static Observable cacheChannels(Context context, ChannelsResult result) {
		return ChannelRepository.getInstance().saveChannels(context, result.getChannels())
				.map(saved -> getChannels(result, saved))
				.map(UserRepository::filterChannels);
	}


	private static List getChannels(ChannelsResult result, Boolean saved) {
		return result.getChannels();
	}
}
