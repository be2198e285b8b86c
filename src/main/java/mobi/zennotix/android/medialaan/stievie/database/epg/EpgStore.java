/*
 * Reads and writes EPG broadcasts and productions through the app's content providers, exposing
 * each operation as an RxJava Observable. A lookup appends an id or path to a provider base Uri
 * and runs it through CursorQuery.query, which emits a list of mapped rows. The result then either
 * has its first element taken, is filtered by channel, or is merged with channel data. Writes
 * convert models to ContentValues and bulk-insert them. Most operations report bad arguments
 * through Observable.error instead of throwing, and the singleton instance holds no state.
 */
package mobi.zennotix.android.medialaan.stievie.database.epg;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;
import mobi.zennotix.android.medialaan.stievie.database.channels.ChannelRepository;
import mobi.zennotix.android.medialaan.stievie.database.channels.models.LiveChannel;
import mobi.zennotix.android.medialaan.stievie.database.epg.models.ChannelProductions;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.providers.BroadcastsContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.EpgContentProvider;
import mobi.zennotix.android.medialaan.stievie.providers.ProductionsContentProvider;

public final class EpgStore {

    private static EpgStore instance;

    public static EpgStore getInstance() {
        if (instance == null) {
            instance = new EpgStore();
        }
        return instance;
    }

    private EpgStore() {

    }

    /**
     * Emits at most one broadcast, found by appending the id to itemUri. No matching row means the
     * stream completes without emitting.
     */
    public static Observable<EpgBroadcast> getBroadcastById(Context context, String broadcastId) {
        if (TextUtils.isEmpty(broadcastId)) {
            return Observable.error(new IllegalArgumentException("Id of EpgBroadcast cannot be null or empty"));
        }

        Uri uri = Uri.withAppendedPath(EpgContentProvider.itemUri, broadcastId);

        return CursorQuery
                .query(context, EpgBroadcast.class, uri, true)
                .flatMap(EpgStore::firstBroadcastById);

    }

    /**
     * Keeps only the first row; an empty result takes the Observable.empty() path instead of indexing into
     * the list.
     */
    private static Observable<EpgBroadcast> firstBroadcastById(List<EpgBroadcast> broadcasts) {
        if (broadcasts.size() > 0) {
            return Observable.just(broadcasts.get(0));
        } else {
            return Observable.empty();
        }
    }

    public static Observable<EpgBroadcast> getBroadcastByEpisodeId(Context context, String episodeId) {
        if (TextUtils.isEmpty(episodeId)) {
            return Observable.error(new IllegalArgumentException("EpisodeId of EpgBroadcast cannot be null or empty"));
        }

        Uri uri = Uri.withAppendedPath(BroadcastsContentProvider.episodeUri, episodeId);

        return CursorQuery
                .query(context, EpgBroadcast.class, uri, true)
                .flatMap(EpgStore::firstBroadcastByEpisode);
    }

    /**
     * Same first-row rule as firstBroadcastById, applied to lookups by episode id.
     */
    private static Observable<EpgBroadcast> firstBroadcastByEpisode(List<EpgBroadcast> broadcasts) {
        if (broadcasts.size() > 0) {
            return Observable.just(broadcasts.get(0));
        } else {
            return Observable.empty();
        }
    }

    /**
     * Follows the same path and argument rules as getBroadcastsByProgram and keeps only the first
     * row in provider order. An empty result completes without emitting.
     */
    public static Observable<EpgBroadcast> getFirstBroadcastByProgram(Context context, String programId, String episodeSeason, String episodeNumber) {
        return getBroadcastsByProgram(context, programId, episodeSeason, episodeNumber)
                .flatMap(EpgStore::firstBroadcastByProgram);
    }

    /**
     * Same first-row rule as firstBroadcastById, applied to program lookups.
     */
    private static Observable<EpgBroadcast> firstBroadcastByProgram(List<EpgBroadcast> broadcasts) {
        if (broadcasts.size() > 0) {
            return Observable.just(broadcasts.get(0));
        } else {
            return Observable.empty();
        }
    }

    public static Observable<List<EpgBroadcast>> getBroadcastsByProgram(Context context, String programId, String episodeSeason, String episodeNumber) {
        if (TextUtils.isEmpty(programId)) {
            return Observable.error(new IllegalArgumentException("ProgramId of EpgBroadcast cannot be null or empty"));
        }

        // The path narrows from program to season to episode. Program 12, season 3 and number 4
        // give 12/3/4. A number without a season is dropped, which gives just 12.
        String path = programId;

        if (!TextUtils.isEmpty(episodeSeason)) {
            path += "/" + episodeSeason;
            if (!TextUtils.isEmpty(episodeNumber)) {

                path += "/" + episodeNumber;
            }
        }


        Uri uri = Uri.withAppendedPath(BroadcastsContentProvider.programUri, path);

        return CursorQuery
                .query(context, EpgBroadcast.class, uri, true);
    }

    /**
     * Re-reads the live broadcast list at once and then every 10 seconds. The channel's broadcast
     * is emitted only when it differs from the last emission, as judged by EpgBroadcast.equals.
     * The interval never completes, so callers must unsubscribe.
     */
    public static Observable<EpgBroadcast> getCurrentBroadcast(Context context, String channelId) {

        if (TextUtils.isEmpty(channelId)) {
            return Observable.error(new IllegalArgumentException("channelId cannot be null or empty"));
        }

        return Observable
                .interval(0L, 10L, TimeUnit.SECONDS)
                .flatMap(tick -> loadAllBroadcasts(context, tick))
                .flatMap(broadcasts -> findBroadcastForChannel(channelId, broadcasts))
                .distinctUntilChanged();
    }

    /**
     * tick is unused. It is there only so the method fits the flatMap over the interval.
     */
    private static Observable<List<EpgBroadcast>> loadAllBroadcasts(Context context, Long tick) {
        return CursorQuery.query(context, EpgBroadcast.class, EpgContentProvider.liveUri, false);
    }

    /**
     * Channel ids are compared ignoring case, and the first match wins. A tick with no match emits
     * nothing, so subscribers keep the broadcast they last received.
     */
    private static Observable<EpgBroadcast> findBroadcastForChannel(String channelId, List<EpgBroadcast> broadcasts) {
        for (EpgBroadcast broadcast : broadcasts) {
            if (channelId.equalsIgnoreCase(broadcast.getChannel())) {
                return Observable.just(broadcast);
            }
        }
        return Observable.empty();
    }

    /**
     * Appends channel and id to nextLiveUri, so channel c1 and id 42 give c1/42. This method has
     * no argument check: a null broadcast throws NullPointerException at call time instead of
     * going through onError.
     */
    public static Observable<EpgBroadcast> findBroadcast(Context context, EpgBroadcast broadcast) {
        Uri uri = Uri.withAppendedPath(EpgContentProvider.nextLiveUri, broadcast.getChannel() + "/" + broadcast.getId());
        return CursorQuery.query(context, EpgBroadcast.class, uri, false)
                .flatMap(EpgStore::firstBroadcastByChannel);
    }

    /**
     * Same first-row rule as firstBroadcastById, applied to the next-live lookup.
     */
    private static Observable<EpgBroadcast> firstBroadcastByChannel(List<EpgBroadcast> broadcasts) {
        if (broadcasts.size() > 0) {
            return Observable.just(broadcasts.get(0));
        } else {
            return Observable.empty();
        }
    }

    public static Observable<Boolean> saveBroadcastsForDate(Context context, List<EpgBroadcast> broadcasts, String day) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Context may not be null."));
        }
        if (broadcasts == null) {
            return Observable.error(new IllegalArgumentException("List of broadcasts may not be null."));
        }
        if (TextUtils.isEmpty(day)) {
            return Observable.error(new IllegalArgumentException("The date may not be empty."));
        }

        // The bulk insert runs inside map, so it happens only on subscription.
        return Observable.<List<EpgBroadcast>>just(broadcasts).map(broadcasts1 -> insertBroadcasts(day, context, broadcasts1));
    }

    private static Boolean insertBroadcasts(String day, Context context, List<EpgBroadcast> broadcasts) {
        ContentValues[] valuesArray = new ContentValues[broadcasts.size()];
        for (int i = 0; i < broadcasts.size(); i++) {
            EpgBroadcast broadcast = broadcasts.get(i);
            valuesArray[i] = broadcast.getContentValues();
        }
        // The day becomes the last path segment of dateUri, which is how the provider learns which
        // date the rows belong to.
        Uri uri = Uri.withAppendedPath(EpgContentProvider.dateUri, day);
        context.getContentResolver().bulkInsert(uri, valuesArray);
        // The bulkInsert count is discarded. TRUE means only that the call returned without
        // throwing.
        return Boolean.TRUE;
    }

    /**
     * An empty channel list ends at Observable.empty() without querying the provider; otherwise live
     * broadcasts are merged into the given channels.
     */
    public static Observable<List<LiveChannel>> getLiveChannels(Context context, List<Channel> channels) {
        // A null or empty channel list completes without emitting and without querying the
        // provider.
        if (CollectionUtils.isEmpty(channels)) {
            return Observable.empty();
        }
        return CursorQuery.query(context, EpgBroadcast.class, EpgContentProvider.liveUri, true)
                .map(broadcasts -> mergeLiveChannels(channels, broadcasts));
    }

    private static List<LiveChannel> mergeLiveChannels(List<Channel> channels, List<EpgBroadcast> broadcasts) {
        return LiveChannel.combineWithBroadcasts(channels, broadcasts);
    }

    public static Observable<Boolean> saveProductions(Context context, List<EpgProduction> productions) {
        // A null context fails with IllegalStateException. A null or empty list emits FALSE
        // without contacting the provider.
        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));
        }

        if (CollectionUtils.isEmpty(productions)) {
            return Observable.just(Boolean.FALSE);
        }

        // fromCallable delays the insert until subscription and routes any exception the provider
        // throws to onError.
        return Observable.fromCallable(() -> insertProductions(productions, context));
    }

    private static Boolean insertProductions(List<EpgProduction> productions, Context context) {
        ContentValues[] valuesArray = new ContentValues[productions.size()];
        for (int i = 0; i < productions.size(); i++) {
            EpgProduction production = productions.get(i);
            valuesArray[i] = production.getContentValues();
        }
        final Uri uri = ProductionsContentProvider.contentUri;
        // The result is true only when at least one row was inserted.
        return context.getContentResolver().bulkInsert(uri, valuesArray) > 0;
    }

    /**
     * Every channel list that ChannelRepository emits starts a fresh set of per-channel queries.
     * distinctUntilChanged drops a result list equal to the previous one.
     */
    public static Observable<List<ChannelProductions>> getChannelProductions(Context context) {
        return ChannelRepository.getInstance().getChannels(context, true)
                .flatMap(channels -> mapChannelProductions(context, channels))
                .distinctUntilChanged();
    }

    /**
     * Runs one query per channel against channelUri/channelId and pairs each result with its
     * channel. Observable.merge(list).toList() combines the per-channel results.
     */
    private static Observable<List<ChannelProductions>> mapChannelProductions(Context context, List<Channel> channels) {
        List<Observable<ChannelProductions>> list = new ArrayList<>();
        for (Channel channel : channels) {
            Observable<ChannelProductions> observable = CursorQuery
                    .query(context, EpgProduction.class, Uri.withAppendedPath(ProductionsContentProvider.channelUri, channel.getId()), false)
                    .map(productions -> createChannelProductions(channel, productions));
            list.add(observable);
        }

        // merge subscribes to all per-channel queries together and passes results on as they
        // arrive, so the order of the list may differ from the order of the channels. toList waits
        // until every query completes. An empty channel list yields an empty list.
        return Observable.merge(list).toList();
    }

    private static ChannelProductions createChannelProductions(Channel channel, List<EpgProduction> rawProductions) {
        return new ChannelProductions(channel, rawProductions);
    }
}
