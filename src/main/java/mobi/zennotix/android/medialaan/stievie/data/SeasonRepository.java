/*
 * Derives a program's seasons from its broadcasts and looks up an episode's broadcast. Both
 * lookups are driven by the channel list from ChannelLoader, so each channel list it emits re-runs
 * the query. Seasons come from EpgRepository.getBroadcastsForProgram, are deduplicated by ID and
 * sorted by number. The episode lookup merges API broadcasts that match the episode ID with the
 * stored broadcast.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.BroadcastsListParams;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.BroadcastType;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.BroadcastsListResult;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.SeasonObject;
import mobi.zennotix.android.medialaan.stievie.database.epg.EpgStore;
import mobi.zennotix.android.medialaan.stievie.exceptions.InvalidDeepLinkException;

/**
 * Loads the seasons of a program and the broadcast of an episode.
 */
public final class SeasonRepository {

	private static SeasonRepository instance;

	private SeasonRepository() {
	}

	public static SeasonRepository getInstance() {
		if (instance == null) {
			instance = new SeasonRepository();
		}
		return instance;
	}

	public static Observable<List<SeasonObject>> getSeasons(Context context, String programId) {
		return ChannelLoader.getInstance().loadChannels(context)
				.flatMap(list -> loadSeasons(context, programId, list));
	}

	private static Observable loadSeasons(Context context, String programId, List<Channel> list) {
		return EpgRepository.getInstance().getBroadcastsForProgram(context, list, programId)
				.map(SeasonRepository::collectSeasons);
	}

	/**
	 * The first broadcast seen for each season ID supplies the SeasonObject; later broadcasts with
	 * that ID, and broadcasts without a season, are skipped. HashMap iteration order is arbitrary,
	 * so the sort that follows is what fixes the output order.
	 */
	private static List collectSeasons(List broadcasts) {
		Map<String, SeasonObject> seasons = new HashMap<>();
		for (EpgBroadcast broadcast : (List<EpgBroadcast>) broadcasts) {
			if (broadcast.getSeasonObject() != null &&
					!seasons.containsKey(broadcast.getSeasonObject().getId())) {
				seasons.put(broadcast.getSeasonObject().getId(), broadcast.getSeasonObject());
			}
		}

		List<SeasonObject> result = new ArrayList<>(seasons.values());
		Collections.sort(result, SeasonRepository::compareSeasonNumbers);

		return result;
	}

	/**
	 * Ascending by the natural order of getNumber; for example, seasons 1, 3, 2 come out as 1, 2,
	 * 3.
	 */
	private static int compareSeasonNumbers(SeasonObject first, SeasonObject second) {
		return first.getNumber().compareTo(second.getNumber());
	}


	public static Observable<EpgBroadcast> getEpisodeBroadcast(Context context, String episodeId) {
		if (context == null) {
			return Observable.error(new IllegalArgumentException("Context cannot be null."));
		}

		// distinctUntilChanged drops a broadcast equal, by equals, to the one emitted just before
		// it, as when the API and the store return the same broadcast back to back.
		return ChannelLoader.getInstance().loadChannels(context)
				.flatMap(list -> loadEpisodeBroadcast(episodeId, context, list))
				.distinctUntilChanged();
	}

	private static Observable loadEpisodeBroadcast(String episodeId, Context context, List list) {
		BroadcastsListParams params = new BroadcastsListParams.Builder()
				.setChannels(list)
				.setEpisodeId(episodeId)
				.setSelection(BroadcastType.allValues())
				.build();

		// An empty API list becomes an InvalidDeepLinkException. Otherwise each broadcast is
		// emitted separately, and only those whose episode ID equals episodeId pass. A non-empty
		// list with no match therefore emits nothing from the API side.
		Observable<EpgBroadcast> result = EpgApiManager.getInstance()
				.broadcastList(params)
				.flatMap(r -> selectEpisodeResult(episodeId, r))
				.filter(epgBroadcast -> matchesEpisode(episodeId, epgBroadcast));

		// The store lookup is merged in, so the stored broadcast can arrive before or after the
		// API ones. An API error still ends the merged stream.
		return Observable.merge(result,
				EpgStore.getInstance().getBroadcastByEpisodeId(context, episodeId));
	}

	private static Observable<EpgBroadcast> selectEpisodeResult(String episodeId, BroadcastsListResult result) {
		if (CollectionUtils.isEmpty(result.getEpgBroadcasts())) {
			return Observable.error(new InvalidDeepLinkException("API episode lookup yielded no results", episodeId));
		}
		return Observable.from(result.getEpgBroadcasts());
	}

	private static Boolean matchesEpisode(String episodeId, EpgBroadcast epgBroadcast) {
		// A broadcast without an episode never matches.
		return epgBroadcast.getEpisode() != null && episodeId.equals(epgBroadcast.getEpisode().getId());
	}

}
