/*
 * Resolves a program id, optionally narrowed by season and episode, into Program objects. It loads
 * the channel list first, then merges two lookups: an EPG API broadcast query across those
 * channels for all broadcast types, and the first matching broadcast from the local EPG store.
 * Consecutive equal Programs are dropped.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.BroadcastsListParams;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.BroadcastType;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.results.BroadcastsListResult;
import mobi.zennotix.android.medialaan.stievie.api.vod.programs.models.Program;
import mobi.zennotix.android.medialaan.stievie.database.epg.EpgStore;
import mobi.zennotix.android.medialaan.stievie.exceptions.InvalidDeepLinkException;

import rx.Observable;

public final class ProgramRepository {
    private static ProgramRepository instance;

    public static ProgramRepository getInstance() {
        if (instance == null) {
            instance = new ProgramRepository();
        }
        return instance;
    }

    private ProgramRepository() {

    }

    /**
     * Same lookup without an episode filter; findProgramById below also drops the season filter.
     */
    public static Observable<Program> findProgram(final Context context, final String programId, final String seasonId) {
        return findProgramFiltered(context, programId, seasonId, null);
    }

    public static Observable<Program> findProgramFiltered(final Context context, final String programId, final String seasonId, final String episodeId) {
        if (context == null) {
            return Observable.<Program>error(new IllegalArgumentException("Context cannot be null."));
        }

        // The API query needs the channel list, so both lookups start only after channels arrive,
        // and each channel emission starts a new pair of lookups.
        return ChannelLoader.getInstance().loadChannels(context).flatMap(channels -> {
            return fetchBroadcasts(programId, seasonId, episodeId, context, channels);
        }).distinctUntilChanged();
    }

    /**
     * The API request filters by program id only. Season and episode reach the API branch just for
     * the error message, while the database lookup uses all three.
     */
    private static Observable fetchBroadcasts(String programId, String seasonId, String episodeId, Context context, List channels) {
        final BroadcastsListParams params = new BroadcastsListParams.Builder()
                .setChannels(channels)
                .setProgramId(programId)
                .setSelection(BroadcastType.allValues())
                .build();
        final Observable<Program> fetchFromApi = EpgApiManager.getInstance().broadcastList(params)
                .flatMap(result -> {
                    return toBroadcastResult(programId, seasonId, episodeId, result);
                }).filter(broadcast -> {
                    return isSameProgram(programId, broadcast);
                }).map(Program::new);

        final Observable<Program> fetchFromDb = EpgStore.getInstance().getFirstBroadcastByProgram(context, programId, seasonId, episodeId)
                        .map(Program::new);

        return Observable.merge(fetchFromApi, fetchFromDb);
    }

    /**
     * An empty broadcast list becomes an InvalidDeepLinkException carrying the ids, and merge then
     * ends the combined stream with that error. Otherwise each broadcast is emitted on its own.
     */
    private static Observable<EpgBroadcast> toBroadcastResult(String programId, String seasonId, String episodeId, BroadcastsListResult result) {
        if (CollectionUtils.isEmpty(result.getEpgBroadcasts())) {
            return Observable.error(new InvalidDeepLinkException("API program lookup yielded no results", programId, seasonId, episodeId));
        } else {
            return Observable.from(result.getEpgBroadcasts());
        }
    }

    /**
     * Keeps only broadcasts whose program id equals the requested one; programId must be non-null
     * here or equals throws.
     */
    private static Boolean isSameProgram(String programId, EpgBroadcast broadcast) {
        return programId.equals(broadcast.getProgram().getId());
    }

    public static Observable<Program> findProgramById(Context context, String programId) {
        return findProgramFiltered(context, programId, null, null);
    }
}
