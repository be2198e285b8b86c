/*
 * Builds EPG queries for the broadcast and production APIs and often pairs each API request with a
 * database read, so callers get stored data alongside fresh data. API results are written to the
 * store through BroadcastWriter, EpgStore or the productions content provider before they are
 * emitted. Small helpers then map the store's Boolean result back to the fetched data.
 * Channel-dependent queries start from ChannelLoader.loadChannels, so each channel list it emits
 * triggers the downstream requests again.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.BroadcastsListParams;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.BroadcastType;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.TimeSelectionMode;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.BroadcastsListResult;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.EpgProductionsListResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.builders.EpgProductionListParams;
import mobi.zennotix.android.medialaan.stievie.database.channels.models.LiveChannel;
import mobi.zennotix.android.medialaan.stievie.database.epg.BroadcastWriter;
import mobi.zennotix.android.medialaan.stievie.database.epg.EpgStore;
import mobi.zennotix.android.medialaan.stievie.database.epg.models.ChannelProductions;
import mobi.zennotix.android.medialaan.stievie.providers.ProductionsContentProvider;
import mobi.zennotix.android.medialaan.stievie.ui.BroadcastFilter;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

/**
 * Loads EPG broadcasts, live channels and productions from the API and caches them in the database.
 */
public final class EpgRepository {


	private static EpgRepository instance;


	private EpgRepository() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static EpgRepository getInstance() {
		if (instance == null) {
			instance = new EpgRepository();
		}
		return instance;
	}


	/**
	 * Get a broadcast by its episode, from the API and the DB.
	 *
	 * @param context   Any context
	 * @param channels  The channel at which the broadcast was aired
	 * @param episodeId The ID of the episode
	 * @return The broadcast of the episode.
	 */
	public static Observable<EpgBroadcast> getBroadcastsForEpisode(Context context, List<Channel> channels, String episodeId) {

		BroadcastsListParams.Builder paramBuilder = new BroadcastsListParams.Builder()
				.setChannels(channels)
				.setEpisodeId(episodeId)
				.setSelection(BroadcastType.allValues());

		Observable<EpgBroadcast> dbRequest;

		// An empty episode ID skips the database lookup, so only the API request can emit.
		// Otherwise the API's first broadcast and the stored one are both emitted, in whichever
		// order they arrive.
		if (TextUtils.isEmpty(episodeId)) {
			dbRequest = Observable.empty();
		} else {
			dbRequest = EpgStore.getInstance().getBroadcastByEpisodeId(context, episodeId);
		}

		paramBuilder.setSelection(BroadcastType.allValues());

		// An empty API list becomes an error. merge passes that error on, which ends the combined
		// stream even if the database copy was already emitted.
		Observable<EpgBroadcast> apiRequest = EpgApiManager.getInstance().broadcastList(paramBuilder)
				.flatMap(list -> selectBroadcast(episodeId, list));

		return Observable.merge(apiRequest, dbRequest);
	}

	/**
	 * Only element 0 is used; for example, a list of three matching broadcasts yields just the
	 * first.
	 */
	private static Observable selectBroadcast(String episodeId, List list) {
		if (CollectionUtils.isEmpty(list)) {
			return Observable.error(new IllegalArgumentException("Could not find broadcast with ID: " + episodeId));
		}
		return Observable.just(list.get(0));
	}


	/**
	 * Get all broadcasts that belong to the program.
	 * Gets data from the API and the DB.
	 *
	 * @param context   Any context.
	 * @param channels  Channels among which to seek the broadcasts.
	 * @param programId The program of which one or more broadcasts must belong.
	 * @return An Observable whose collection of EpgBroadcasts can be empty.
	 */
	public static Observable<List<EpgBroadcast>> getBroadcastsForProgram(Context context, List<Channel> channels, String programId) {

		BroadcastsListParams.Builder paramBuilder = new BroadcastsListParams.Builder()
				.setChannels(channels)
				.setProgramId(programId);

		TimeUtils.serverTimeMillis();
		UserRepository.getInstance().getStreamLiveFallbackWindow();

		// API broadcasts are narrowed to the playable ones by BroadcastFilter, then replace the
		// stored broadcasts, and only then are emitted.
		final Observable<List<EpgBroadcast>> apiRequest = EpgApiManager.getInstance().broadcastList(paramBuilder)
				.flatMap(BroadcastFilter::getPlayableBroadcasts)
				.flatMap((list) -> cacheBroadcasts(context, list));

		Observable<List<EpgBroadcast>> dbRequest;

		// An empty programId gives an immediate empty list instead of a store query, so
		// combineLatest still receives a database value and can emit.
		if (TextUtils.isEmpty(programId)) {
			dbRequest = Observable.<List<EpgBroadcast>>just(new ArrayList<>());
		} else {
			dbRequest = EpgStore.getInstance().getBroadcastsByProgram(context, programId, "", "");
		}

		// combineLatest emits only once both sources have emitted, and it always forwards the API
		// list. The database value therefore only gates timing, and a database stream that never
		// emits blocks all output.
		return Observable.combineLatest(dbRequest, apiRequest, (dbResult, apiResult) -> apiResult)
				.distinctUntilChanged();
	}

	/**
	 * The Boolean from replaceBroadcasts is ignored; the list that was written is emitted once the
	 * write emits.
	 */
	private static Observable cacheBroadcasts(Context context, List<EpgBroadcast> list) {
		return BroadcastWriter.getInstance().replaceBroadcasts(context, list)
				.map(success -> passThroughList(list, success));
	}


	public static Observable<EpgBroadcast> getBroadcastForEpisode(String episodeId, String channelId) {
		BroadcastsListParams params = new BroadcastsListParams.Builder()
				.setChannels(channelId)
				.setFilter("response/broadcasts(id,channel,nicam,start,stop,rerun,blackout,geoblock,scheduleDate,episode(id,title,description,geoblock,blackout,number,display,broadcasts,summary,images,vodId),season(id,display,number,images),program(id,title,seasons))")
				.setImageResolutions("800x450,1520x855,vtm_large,large")
				.setTimeSelectionMode(TimeSelectionMode.OVERLAP)
				.setEpisodeId(episodeId)
				.setSelection(BroadcastType.allValues())
				.build();

		// Unlike getBroadcastsForEpisode, this queries only the API, for a single channel, with an
		// explicit field filter, image resolutions and OVERLAP time selection. The first broadcast
		// found is emitted, and an empty result becomes an error.
		return EpgApiManager.getInstance()
				.broadcastList(params)
				.map(BroadcastsListResult::getEpgBroadcasts)
				.flatMap(list -> selectEpisodeBroadcast(episodeId, list));
	}

	private static Observable selectEpisodeBroadcast(String episodeId, List list) {
		if (CollectionUtils.isEmpty(list)) {
			return Observable.error(new IllegalArgumentException("Could not find broadcast with ID: " + episodeId));
		}
		return Observable.just(list.get(0));
	}


	/**
	 * Get EPG broadcasts for a full day, save them to the DB, and return the API result.
	 *
	 * @param context  Any context.
	 * @param date     The date for which to get all programs.
	 * @param channels The channel for which the broadcasts of the day must be saved.
	 * @return An observable of the API result.
	 */
	public static Observable<BroadcastsListResult> getBroadcastsForDay(Context context, Calendar date, List<Channel> channels) {
		if (context == null) {
			return Observable.error(new IllegalArgumentException("Context cannot be null."));
		}

		// The from and until bounds are both derived from the millis of date, formatted by
		// DateFormatter as the start and end of a broadcast day.
		BroadcastsListParams broadcastsListParams = new BroadcastsListParams.Builder()
				.setFrom(DateFormatter.formatBroadcastDayStart(date.getTimeInMillis()))
				.setUntil(DateFormatter.formatBroadcastDayEnd(date.getTimeInMillis()))
				.setChannels(channels)
				.setFilter("response/broadcasts(id,channel,nicam,start,stop,rerun,blackout,geoblock,scheduleDate,episode(id,title,description,geoblock,blackout,number,display,broadcasts,summary,images,vodId),season(id,display,number,images),program(id,title,seasons))")
				.setImageResolutions("800x450,1520x855,vtm_large,large")
				.setTimeSelectionMode(TimeSelectionMode.OVERLAP)
				.setEpisodeId("")
				.setProgramId("")
				.build();

		// The whole API result is emitted, not only its broadcasts. This happens after the
		// broadcasts are saved under the ISO-formatted date of the requested day.
		return EpgApiManager.getInstance()
				.broadcastList(broadcastsListParams)
				.flatMap(result -> cacheBroadcastsForDay(context, date, result));
	}

	private static Observable cacheBroadcastsForDay(Context context, Calendar date, BroadcastsListResult result) {
		return EpgStore.getInstance().saveBroadcastsForDate(context, result.getEpgBroadcasts(), DateFormatter.formatIsoDate(date.getTimeInMillis()))
				.map(success -> passResult(result, success));
	}


	/**
	 * Get Channels that are enabled for the user and also have broadcasts for the requested day, without repeating Channels.
	 *
	 * @param context Any context.
	 * @param date    The date for which to load which channels are broadcasting their programs.
	 * @return An Observable whose collection will never be null, but may be empty.
	 */
	public Observable<List<LiveChannel>> getLiveChannels(final Context context, final Calendar date) {
		// loadChannels can emit twice, once for the database list and once for the API list, so
		// the live-channel work can run once per channel list. distinctUntilChanged drops
		// back-to-back equal results.
		return ChannelLoader.getInstance().loadChannels(context)
				.flatMap((channels) -> getLiveChannelsWithBroadcasts(context, date, channels))
				.distinctUntilChanged();
	}


	private Observable getLiveChannelsWithBroadcasts(Context context, Calendar date, List<Channel> channels) {
		// An empty channel list completes without emitting, so no day request is made without
		// channels.
		if (CollectionUtils.isEmpty(channels)) {
			return Observable.empty();
		}


		final Observable<List<LiveChannel>> fromApi = getBroadcastsForDay(context, date, channels)
				.map((result) -> result.getEpgBroadcasts())
				.map((broadcasts) -> combineLiveChannels(channels, broadcasts));

		// combineLatest forwards only the database live channels, so the list built from the API
		// result just gates timing. The API branch's effect here is saving the day's broadcasts
		// through getBroadcastsForDay.
		final Observable<List<LiveChannel>> fromDb = EpgStore.getInstance().getLiveChannels(context, channels);

		// Wait for both, and pass on the channels from the DB.
		return Observable.combineLatest(fromDb, fromApi, (dbResult, apiResult) -> dbResult);
	}

	private static List combineLiveChannels(List channels, List broadcasts) {
		return LiveChannel.combineWithBroadcasts(channels, broadcasts);
	}


	/**
	 * Get all productions of the loaded channels, grouped per channel.
	 *
	 * @param context Any context.
	 * @return An Observable of the productions per channel, from the DB and the API.
	 */
	public final Observable<List<ChannelProductions>> getChannelProductions(final Context context) {

		// Checked before calling loadChannels, which would also reject a null context but with an
		// IllegalArgumentException instead.
		if (context == null) {
			return Observable.error(new IllegalStateException("Context may not be null."));
		}

		// Each channel list fans out into one production request per channel. toList gathers every
		// ChannelProductions only when the whole upstream completes, including every emission of
		// loadChannels, and the collected batch is then cached in one go.
		final Observable<List<ChannelProductions>> fromApi = ChannelLoader.getInstance().loadChannels(context)
				.flatMap(EpgRepository::loadProductionsPerChannel)
				.toList()
				.flatMap((productionsList) -> cacheChannelProductions(context, productionsList));

		// Stored productions are merged in, so the database copy and the API copy can each arrive,
		// in either order.
		return Observable.merge(EpgStore.getInstance().getChannelProductions(context), fromApi)
				.distinctUntilChanged();
	}

	/**
	 * The per-channel requests run concurrently through merge, so ChannelProductions are emitted
	 * in completion order, not in channel order.
	 */
	private static Observable<ChannelProductions> loadProductionsPerChannel(List channels) {
		List observables = new ArrayList<>();
		for (Channel channel : (List<Channel>) channels) {
			observables.add(EpgApiManager.getInstance().listAllProductionsByChannel(channel.getId())
					.flatMap((result) -> filterFillerProductions(result))
					.map((productions) -> createChannelProductions(channel, productions)));
		}

		return Observable.merge(observables);
	}

	private static Observable<List<EpgProduction>> filterFillerProductions(EpgProductionsListResult result) {
		return Observable.from(result.getEpgProductions())
				.filter(EpgRepository::isNotFiller)
				.toList();
	}

	/**
	 * Keeps a production with no tags, or whose tags lack the exact string filler. For example,
	 * tags [news] is kept and [filler, news] is dropped.
	 */
	private static Boolean isNotFiller(EpgProduction item) {
		return CollectionUtils.isEmpty(item.getTags())
				|| !item.getTags().contains("filler");
	}

	private static ChannelProductions createChannelProductions(Channel channel, List productions) {
		return new ChannelProductions(channel, productions);
	}

	/**
	 * Builds a parallel array of channel IDs and one flat list of all productions. For example,
	 * two entries holding 3 and 5 productions give 2 IDs and 8 productions.
	 */
	private Observable cacheChannelProductions(Context context, List channelProductions) {
		String[] channelIds = new String[channelProductions.size()];
		List allProductions = new ArrayList();
		for (int i = 0; i < channelProductions.size(); i++) {
			channelIds[i] = ((ChannelProductions) channelProductions.get(i)).channel.getId();
			allProductions.addAll(((ChannelProductions) channelProductions.get(i)).productions);
		}

		// The save runs only after the delete emits, so the new rows cannot be caught by the
		// delete of their own channels. The deletion Boolean is ignored, so saving goes ahead even
		// when no rows were removed.
		return deleteProductionsByChannel(context, channelIds) // New productions replace the old
				.flatMap(deletionResult -> EpgRepository.saveProductions(context, allProductions, deletionResult))
				.map((success) -> passList(channelProductions, success));
	}

	/**
	 * The Boolean argument is unused; it only lets the method fit the flatMap that follows the
	 * deletion.
	 */
	private static Observable<Boolean> saveProductions(final Context context, List productions, Boolean success) {
		return EpgStore.getInstance().saveProductions(context, productions);
	}

	private static Observable<Boolean> deleteProductionsByChannel(final Context context, final String... channelIds) {
		if (context == null) {
			return Observable.error(new IllegalStateException("Context may not be null."));
		} else if (channelIds.length == 0) {
			// An empty ID array is an error. This means an empty channel list makes the whole API
			// branch of getChannelProductions fail.
			return Observable.error(new IllegalArgumentException("ChannelIds may not be null or empty."));
		}

		// Builds one ? placeholder per ID for an IN clause; for example, three IDs give channel IN
		// (?,?,?), with the cloned IDs bound as selection arguments.
		String[] placeholders = new String[channelIds.length];
		for (int i = 0; i < channelIds.length; i++) {
			placeholders[i] = "?";
		}

		final Uri uri = ProductionsContentProvider.contentUri;
		final String where = "channel IN (" + TextUtils.join(",", placeholders) + ")";
		final String[] selectionArgs = channelIds.clone();

		// fromCallable runs the delete only on subscription, and it emits true only if at least
		// one row was deleted.
		return Observable.fromCallable(() -> deleteProductions(context, uri, where, selectionArgs));
	}

	private static Boolean deleteProductions(Context context, Uri uri, String where) {
		return context.getContentResolver().delete(uri, where, null) > 0;
	}

	private static Boolean deleteProductions(Context context, Uri uri, String where, String[] selectionArgs) {
		return context.getContentResolver().delete(uri, where, selectionArgs) > 0;
	}


	/**
	 * Queries only the API and stores nothing. An empty production list becomes an error whose
	 * message names the program IDs and the channels.
	 */
	public static Observable<List<EpgProduction>> getProductions(List<Channel> channels, String programIds) {
		if (CollectionUtils.isEmpty(channels)) {
			return Observable.error(new IllegalArgumentException("Channels may not be null or empty."));
		}

		EpgProductionListParams params = new EpgProductionListParams.Builder()
				.setChannels(channels)
				.setProgramIds(programIds)
				.build();

		return EpgApiManager.getInstance().productionList(params)
				.flatMap((result) -> checkProductionsFound(programIds, channels, result));
	}

	private static Observable checkProductionsFound(String programIds, List channels, EpgProductionsListResult result) {
		if (CollectionUtils.isEmpty(result.getEpgProductions())) {
			return Observable.error(new Exception("Productions with id " + programIds + " were not found at " + channels));
		}

		return Observable.just(result.getEpgProductions());
	}


	/**
	 * passList, passResult and passThroughList discard the Boolean of a store write and re-emit
	 * the data that was written.
	 */
	private static List passList(List list, Boolean success) {
		return list;
	}

	private static BroadcastsListResult passResult(BroadcastsListResult result, Boolean success) {
		return result;
	}

	private static List passThroughList(List list, Boolean success) {
		return list;
	}

}
