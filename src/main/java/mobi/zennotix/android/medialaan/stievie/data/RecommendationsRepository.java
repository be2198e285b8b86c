/*
 * Builds personalized recommendation lists and finds a program's next episode, each time by
 * loading the channel list through ChannelLoader and then querying back-end services with it. The
 * recommendation requests share a builder from createRecommendationParams, which sets a limit of
 * 100 and the sub-profile id for logged-in users, and add the channels to it. The returned program
 * ids are then resolved into EpgProduction objects through EpgRepository, or into one playable
 * EpgBroadcast per program through EpgApiManager. Results are wrapped together with the user group
 * id from the recommendation response. An empty channel list ends a stream without emitting, while
 * an empty recommendation list still emits an empty wrapper.
 */
package mobi.zennotix.android.medialaan.stievie.data;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.BroadcastsListParams;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.BroadcastType;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.RecommendationsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.Recommendation;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationBroadcasts;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationProductions;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.models.RecommendationsByLead;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.results.RecommendationsByLeadResult;
import mobi.zennotix.android.medialaan.stievie.api.recommendations.results.RecommendationsResult;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.recommendations.params.RecommendationParams;
import mobi.zennotix.android.medialaan.stievie.recommendations.params.RecommendationParams.RecommendationParamsBuilder;
import mobi.zennotix.android.medialaan.stievie.ui.BroadcastFilter;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

import rx.Observable;
import rx.functions.Func1;

/**
 * A repository for combining recommendations.
 */
public final class RecommendationsRepository {

    private static RecommendationsRepository instance;

    private RecommendationsRepository() {
    }

    /**
     * Creates the single instance on first use and returns that same instance on every later call.
     */
    public static RecommendationsRepository getInstance() {
        if (instance == null) {
            instance = new RecommendationsRepository();
        }

        return instance;
    }

    /**
     * Emits one RecommendationProductions after the channels load, or nothing if no channels come
     * back. The builder is created when this method is called, so it reads the sub-profile id at
     * call time rather than at subscription.
     */
    public final Observable<RecommendationProductions> getRecommendedProductions(final Context context) {

        final RecommendationParamsBuilder params = createRecommendationParams();
        return ChannelLoader.getInstance().loadChannels(context).flatMap(new Func1<List<Channel>, Observable<RecommendationProductions>>() {
            @Override
            public Observable<RecommendationProductions> call(final List<Channel> channels) {
                return requestRecommendations(params, channels);
            }
        });
    }

    /**
     * The channels are set on the builder just before the request. The same channel list is kept
     * so it can be used again to resolve productions.
     */
    private Observable<RecommendationProductions> requestRecommendations(final RecommendationParamsBuilder params, final List<Channel> channels) {
        if (CollectionUtils.isEmpty(channels)) {
            return Observable.empty();
        }

        RecommendationParams recParams = params.setChannels(channels).getParams();
        return RecommendationsApiManager
                .getInstance()
                .fetchRecommendations(recParams)
                .flatMap(new Func1<RecommendationsResult, Observable<RecommendationProductions>>() {
                    @Override
                    public Observable<RecommendationProductions> call(final RecommendationsResult recommendationsResult) {
                        return resolveRecommendationProductions(channels, recommendationsResult);
                    }
                });
    }

    private Observable<RecommendationProductions> resolveRecommendationProductions(final List<Channel> channels, final RecommendationsResult result) {
        if (CollectionUtils.isEmpty(result.getRecommendations())) {
            //We need to return an empty list, not an empty observable!
            return Observable.just(new RecommendationProductions(result.getUserGroupId()));
        }

        // Otherwise the recommended program ids are looked up as productions, and the list is
        // wrapped with the user group id.
        return fetchRecommendedProductions(channels, result.getRecommendations()).map(toRecommendationProductions(result));
    }

    private static Func1<List<EpgProduction>, RecommendationProductions> toRecommendationProductions(final RecommendationsResult result) {
        return new Func1<List<EpgProduction>, RecommendationProductions>() {
            @Override
            public RecommendationProductions call(final List<EpgProduction> productions) {
                return new RecommendationProductions(result.getUserGroupId(), productions);
            }
        };
    }

    /**
     * Fetch one random collection out of the list.
     */
    public final Observable<RecommendationProductions> getRecommendedProductionsByLead(final Context context) {

        final RecommendationParamsBuilder params = createRecommendationParams();
        return ChannelLoader.getInstance().loadChannels(context).flatMap(new Func1<List<Channel>, Observable<RecommendationProductions>>() {
            @Override
            public Observable<RecommendationProductions> call(final List<Channel> channels) {
                return requestRecommendationsByLead(params, channels);
            }
        });
    }

    private Observable<RecommendationProductions> requestRecommendationsByLead(final RecommendationParamsBuilder params, final List<Channel> channels) {
        if (CollectionUtils.isEmpty(channels)) {
            return Observable.empty();
        }

        RecommendationParams recParams = params.setChannels(channels).getParams();
        return RecommendationsApiManager
                .getInstance()
                .fetchRecommendationsByLead(recParams)
                .flatMap(new Func1<RecommendationsByLeadResult, Observable<RecommendationProductions>>() {
                    @Override
                    public Observable<RecommendationProductions> call(final RecommendationsByLeadResult recommendationsResult) {
                        return resolveRecommendationsByLead(channels, recommendationsResult);
                    }
                });
    }

    /**
     * getRandomLead supplies the collection. When it is null, the recommendation list and the
     * title are both empty, so fetchRecommendedProductions emits an empty list and the result
     * carries no productions and an empty title.
     */
    private Observable<RecommendationProductions> resolveRecommendationsByLead(final List<Channel> channels, final RecommendationsByLeadResult result) {
        final RecommendationsByLead recommendationsByLead = result.getRandomLead();
        final List<Recommendation> recommendations = recommendationsByLead == null ? new ArrayList<Recommendation>() : recommendationsByLead.getRecommendations();

        String title = "";
        if (recommendationsByLead != null) {
            title = recommendationsByLead.getTitle();
        }
        return fetchRecommendedProductions(channels, recommendations).map(toRecommendationProductionsWithTitle(result, title));
    }

    /**
     * Works like toRecommendationProductions but also keeps the title of the chosen collection.
     */
    private static Func1<List<EpgProduction>, RecommendationProductions> toRecommendationProductionsWithTitle(final RecommendationsByLeadResult result, final String title) {
        return new Func1<List<EpgProduction>, RecommendationProductions>() {
            @Override
            public RecommendationProductions call(final List<EpgProduction> productions) {
                return new RecommendationProductions(result.getUserGroupId(), productions, title);
            }
        };
    }

    /**
     * The caller's limit is set again on top of the default of 100 from
     * createRecommendationParams, and the query is added as well.
     */
    public static Observable<RecommendationBroadcasts> getRecommendedBroadcasts(final Context context, final String query, final int limit) {
        final RecommendationParamsBuilder params = createRecommendationParams();
        return ChannelLoader.getInstance().loadChannels(context).flatMap(new Func1<List<Channel>, Observable<RecommendationBroadcasts>>() {
            @Override
            public Observable<RecommendationBroadcasts> call(final List<Channel> channels) {
                return requestProgramRecommendations(params, limit, query, channels);
            }
        });
    }

    private static Observable<RecommendationBroadcasts> requestProgramRecommendations(final RecommendationParamsBuilder params, final int limit, final String query, final List<Channel> channels) {
        if (CollectionUtils.isEmpty(channels)) {
            return Observable.empty();
        }

        RecommendationParams recParams = params
                .setChannels(channels)
                .setLimit(limit)
                .setQuery(query)
                .getParams();

        return RecommendationsApiManager
                .getInstance()
                .fetchRecommendationsByProgram(recParams)
                .flatMap(new Func1<RecommendationsResult, Observable<RecommendationBroadcasts>>() {
                    @Override
                    public Observable<RecommendationBroadcasts> call(final RecommendationsResult recommendationsResult) {
                        return resolveProgramRecommendations(channels, recommendationsResult);
                    }
                });
    }

    private static Observable<RecommendationBroadcasts> resolveProgramRecommendations(final List<Channel> channels, final RecommendationsResult result) {
        if (CollectionUtils.isEmpty(result.getRecommendations())) {
            //We need to return an empty list, not an empty observable!
            return Observable.just(new RecommendationBroadcasts(result.getUserGroupId()));
        }

        // The window runs from one week before server time up to server time. Start and end come
        // from two separate clock reads, so the span can be a few ms longer than a week.
        String end = Long.toString(TimeUtils.serverTimeMillis());
        // one week (in milliseconds) before now
        String start = Long.toString(new Date(TimeUtils.serverTimeMillis() - DateUtils.WEEK_IN_MILLIS).getTime());
        // Holds one Observable per recommendation, and each of them emits zero or one broadcast.
        List<Observable<EpgBroadcast>> observables = new ArrayList<>();

        // The builder asks for every broadcast type on the given channels within the window. As a
        // worked example, a server time of 1,000,000,000 ms gives from 395,200,000 until
        // 1,000,000,000, because WEEK_IN_MILLIS is 604,800,000. Only the program id changes per
        // recommendation, and it is overwritten on this same builder instance on each pass.
        final BroadcastsListParams.Builder builder = new BroadcastsListParams.Builder()
                .setChannels(channels)
                .setFrom(start)
                .setUntil(end)
                .setSelection(BroadcastType.allValues());

        // Each program's broadcasts are filtered to playable ones and then reduced to the first
        // after sorting by BroadcastDateComparator. A program with no playable broadcast adds
        // nothing.
        for (Recommendation recommendation : result.getRecommendations()) {
            builder.setProgramId(recommendation.getProgramId());
            Observable<EpgBroadcast> observable = EpgApiManager.getInstance().broadcastList(builder)
                    .flatMap(new Func1<List<EpgBroadcast>, Observable<List<EpgBroadcast>>>() {
                        @Override
                        public Observable<List<EpgBroadcast>> call(final List<EpgBroadcast> broadcasts) {
                            return BroadcastFilter.getPlayableBroadcasts(broadcasts);
                        }
                    })
                    .flatMap(new Func1<List<EpgBroadcast>, Observable<EpgBroadcast>>() {
                        @Override
                        public Observable<EpgBroadcast> call(final List<EpgBroadcast> epgBroadcasts) {
                            return firstBroadcast(epgBroadcasts);
                        }
                    });

            observables.add(observable);
        }
        // concat subscribes to the requests one after another, so the broadcasts keep
        // recommendation order. toList then gathers them into a single list, which can be shorter
        // than the recommendation list.
        return Observable.concat(observables)
                .toList()
                .map(new Func1<List<EpgBroadcast>, RecommendationBroadcasts>() {
                    @Override
                    public RecommendationBroadcasts call(final List<EpgBroadcast> epgBroadcasts) {
                        return toRecommendationBroadcasts(result, epgBroadcasts);
                    }
                });
    }

    /**
     * Sorts the given list in place with BroadcastDateComparator and emits its first element; a
     * null or empty list emits nothing.
     */
    private static Observable<EpgBroadcast> firstBroadcast(final List<EpgBroadcast> broadcasts) {
        if (CollectionUtils.isEmpty(broadcasts)) {
            return Observable.empty();
        }

        final BroadcastDateComparator comparator = new BroadcastDateComparator();
        Collections.sort(broadcasts, comparator);
        final EpgBroadcast broadcast = broadcasts.get(0);
        return Observable.just(broadcast);
    }

    private static RecommendationBroadcasts toRecommendationBroadcasts(final RecommendationsResult result, final List<EpgBroadcast> broadcasts) {
        return new RecommendationBroadcasts(result.getUserGroupId(), broadcasts);
    }

    /**
     * Fetch the productions of the given recommendations, without duplicates.
     */
    private static Observable<List<EpgProduction>> fetchRecommendedProductions(final List<Channel> channels, final List<Recommendation> recommendations) {
        // With no recommendations, no EPG request is made, and an empty list is emitted so the
        // caller can still build a wrapper.
        if (CollectionUtils.isEmpty(recommendations)) {
            return Observable.just(new ArrayList<EpgProduction>(0));
        }

        StringBuilder prodIds = new StringBuilder();//a comma separated list of recommended recommendations
        for (Recommendation recommendation : recommendations) {
            prodIds.append(",");
            prodIds.append(recommendation.getProgramId());
        }

        // Each id was prefixed with a comma, so ids p1, p2, p1 give ",p1,p2,p1". Dropping the
        // first character leaves "p1,p2,p1", which is sent as one request and also split back into
        // the ordered id list used for sorting.
        String ids = prodIds.replace(0, 1, "").toString();
        final List<String> idList = Arrays.asList(ids.split(","));

        // The set is created once per call and shared by every emission of the returned
        // Observable, so an id kept in one emission is dropped from any later one.
        final Set<String> duplicateCheck = new HashSet<>(recommendations.size());

        // Productions are first ordered by a ParentSeriesComparator built from the id list and
        // then deduplicated, so for each id the first production after sorting is the one kept.
        return EpgRepository.getInstance().getProductions(channels, ids)
                .map(new Func1<List<EpgProduction>, List<EpgProduction>>() {
                    @Override
                    public List<EpgProduction> call(final List<EpgProduction> productions) {
                        return sortProductionsByRecommendationOrder(idList, productions);
                    }
                })
                .map(new Func1<List<EpgProduction>, List<EpgProduction>>() {
                    @Override
                    public List<EpgProduction> call(final List<EpgProduction> productions) {
                        return removeDuplicateProductions(recommendations, duplicateCheck, productions);
                    }
                });
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static List<EpgProduction> sortProductionsByRecommendationOrder(final List<String> idList, final List<EpgProduction> productions) {
        final ParentSeriesComparator comparator = new ParentSeriesComparator(idList);
        Collections.sort(productions, comparator);
        return productions;
    }

    /**
     * Keeps the first production for each id and preserves their order: ids [a, b, a, c] become
     * [a, b, c]. The result list is presized to the number of recommendations.
     */
    private static List<EpgProduction> removeDuplicateProductions(final List<Recommendation> recommendations, final Set<String> duplicateCheck, final List<EpgProduction> productions) {
        final List<EpgProduction> result = new ArrayList<>(recommendations.size());
        for (EpgProduction production : productions) {
            if (!duplicateCheck.contains(production.getId())) {
                duplicateCheck.add(production.getId());
                result.add(production);
            }
        }
        return result;
    }

    /**
     * Each call creates a fresh builder with a limit of 100. The sub-profile id is passed to
     * setStartAfter only when UserRepository holds a user; otherwise it stays unset.
     */
    private static RecommendationParamsBuilder createRecommendationParams() {
        final RecommendationParamsBuilder params = new RecommendationParamsBuilder()
                .setLimit(100);

        final UserRepository repo = UserRepository.getInstance();
        if (repo != null && repo.getUser() != null) {
            params.setStartAfter(repo.getSubProfileId());
        }
        return params;
    }

    /**
     * Get the next episode broadcast of the given program
     */
    public final Observable<EpgBroadcast> getNextEpisodeBroadcast(final Context context, final String programId, final String season, final int episode) {
        // Emits at most one broadcast: the first later episode of the same season that is playable
        // and has a VOD id.
        return ChannelLoader.getInstance().loadChannels(context).flatMap(new Func1<List<Channel>, Observable<EpgBroadcast>>() {
            @Override
            public Observable<EpgBroadcast> call(final List<Channel> channels) {
                return fetchNextEpisodeBroadcast(programId, season, episode, channels);

            }
        });
    }

    /**
     * Lists every broadcast of the program on the loaded channels, with no time window set, and
     * then narrows them in three steps.
     */
    private Observable<EpgBroadcast> fetchNextEpisodeBroadcast(final String programId, final String season, final int currentEpisode, final List<Channel> channels) {
        BroadcastsListParams.Builder builder = new BroadcastsListParams.Builder()
                .setChannels(channels)
                .setProgramId(programId);

        return EpgApiManager
                .getInstance()
                .broadcastList(builder)
                .flatMap(new Func1<List<EpgBroadcast>, Observable<List<EpgBroadcast>>>() {
                    @Override
                    public Observable<List<EpgBroadcast>> call(final List<EpgBroadcast> broadcasts) {
                        return BroadcastFilter.getPlayableBroadcasts(broadcasts);
                    }
                })
                .flatMap(new Func1<List<EpgBroadcast>, Observable<List<EpgBroadcast>>>() {
                    @Override
                    public Observable<List<EpgBroadcast>> call(final List<EpgBroadcast> epgBroadcasts) {
                        return filterNextEpisodes(season, currentEpisode, epgBroadcasts);
                    }
                })
                .flatMap(new Func1<List<EpgBroadcast>, Observable<EpgBroadcast>>() {
                    @Override
                    public Observable<EpgBroadcast> call(final List<EpgBroadcast> epgBroadcasts) {
                        return firstEpisodeBroadcast(epgBroadcasts);
                    }
                });
    }

    /**
     * Sorts in place by EpisodeNumberComparator and emits the first element. A null or empty list
     * emits nothing, so the caller's stream completes empty.
     */
    private Observable<EpgBroadcast> firstEpisodeBroadcast(final List<EpgBroadcast> broadcasts) {
        if (broadcasts == null || broadcasts.size() <= 0) {
            return Observable.empty();
        }

        Collections.sort(broadcasts, new EpisodeNumberComparator());
        final EpgBroadcast broadcast = broadcasts.get(0);
        return Observable.just(broadcast);
    }

    /**
     * A broadcast passes only with the same season string, a strictly higher episode number and a
     * non-empty VOD id. For example, with season "2" and episode 3, a season "2" episode 4 that
     * has a VOD id passes, while episode 3 or any season "1" broadcast does not. A null season
     * argument never matches, because equals on a non-null season returns false.
     */
    private static Boolean isNextEpisode(final String season, final int episode, final EpgBroadcast broadcast) {
        return broadcast != null &&
                broadcast.getSeason() != null &&
                broadcast.getEpisode() != null &&
                broadcast.getSeason().equals(season) &&
                broadcast.getEpisode().getNumber() > episode &&
                !TextUtils.isEmpty(broadcast.getEpisode().getVodId());
    }

    /**
     * Tests the broadcasts one by one and collects those that pass back into a single list, which
     * may be empty.
     */
    private Observable<List<EpgBroadcast>> filterNextEpisodes(final String season, final int episode, final List<EpgBroadcast> broadcasts) {
        return Observable
                .from(broadcasts)
                .filter(new Func1<EpgBroadcast, Boolean>() {
                    @Override
                    public Boolean call(final EpgBroadcast epgBroadcast) {
                        return isNextEpisode(season, episode, epgBroadcast);
                    }
                })
                .toList();
    }
}
