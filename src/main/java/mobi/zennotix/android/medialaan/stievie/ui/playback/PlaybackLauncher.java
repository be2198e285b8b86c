/*
 * Starts playback of EPG broadcasts, VOD items and recordings, choosing between sending content to
 * a connected cast session and launching a local player activity. For an aired broadcast it first
 * looks up the matching video, applies the locally stored watch history, and then resolves one
 * PlaybackResult. It tries casting first and falls back to a geoblock-checked watch request, or,
 * when no video exists, to a near-live stream if the broadcast is still inside the fallback
 * window. Observers turn the result into a cast session, a DASH or HLS player intent chosen by URL
 * suffix, or an error dialog built from the parsed error response. Live broadcasts and recordings
 * start synchronously with no request. One static throttle gates every public entry point.
 */
package mobi.zennotix.android.medialaan.stievie.ui.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import be.stievie.R;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.database.CursorUtils;
import mobi.zennotix.android.medialaan.stievie.activities.player.DashDrmPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.HlsPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.LiveCarouselPlayerActivity;
import mobi.zennotix.android.medialaan.stievie.activities.player.LivePlayerActivity;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.errors.ErrorResponse;
import mobi.zennotix.android.medialaan.stievie.api.license.LicenseApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.LiveApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.builders.NearLiveParams;
import mobi.zennotix.android.medialaan.stievie.api.live.results.NearLiveResult;
import mobi.zennotix.android.medialaan.stievie.api.rxjava.GeoblockObservable;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideosListParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.WatchParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums.Sort;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums.SortDirection;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.VideosListResult;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.WatchVideoResult;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.cast.CastHelper;
import mobi.zennotix.android.medialaan.stievie.cast.SafeCastContext;
import mobi.zennotix.android.medialaan.stievie.cast.models.video.CastContent;
import mobi.zennotix.android.medialaan.stievie.errors.ErrorDialogBuilder;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.providers.WatchHistoryContentProvider;
import mobi.zennotix.android.medialaan.stievie.pvr.models.Recording;
import mobi.zennotix.android.medialaan.stievie.recommendations.listeners.RecommendationsListener;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.InitErrorEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.InitializeEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.VideoUrlRetrievedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.ui.ThrottleTimer;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class PlaybackLauncher {

    /**
     * Shared by all public entry points. While isThrottled() reports true, a call starts nothing
     * and returns an already completed subscription.
     */
    private static final ThrottleTimer throttle = new ThrottleTimer(3000L);

    /**
     * Same as playBroadcastWithListener with no recommendations listener.
     */
    public static Subscription playBroadcast(final Context context,
                                             final EpgBroadcast broadcast,
                                             final CastHelper castHelper,
                                             final String actionSource,
                                             final String dataUri) {

        return playBroadcastWithListener(context, broadcast, castHelper, actionSource, dataUri, null);
    }

    /**
     * Branches on the broadcast status. LIVE starts playback synchronously, AIRED returns the
     * subscription of an asynchronous chain so the caller can unsubscribe, and any other status
     * does nothing. The broadcast must be non-null, since getStatus is read first.
     */
    public static Subscription playBroadcastWithListener(final Context context,
                                                         final EpgBroadcast broadcast,
                                                         final CastHelper castHelper,
                                                         final String actionSource,
                                                         final String dataUri,
                                                         final RecommendationsListener listener) {

        if (throttle.isThrottled()) {
            // An empty observable completes at once, so callers always get a non-null Subscription
            // even when throttled.
            return Observable.empty().subscribe();
        } else {
            if (broadcast.getStatus() == Status.LIVE) {
                startLivePlayback(context, broadcast, castHelper, actionSource, dataUri);
            } else if (broadcast.getStatus() == Status.AIRED) {
                // Asks for videos whose episode id is the broadcast's program OID, oldest
                // broadcast date first. resolveArchivedBroadcast plays only the first entry of
                // that list.
                VideosListParams params = new VideosListParams.Builder()
                        .setEpisodeIds(broadcast.getProgramOID())
                        .setSortDirection(SortDirection.ASCENDING)
                        .setSort(Sort.BROACAST_DATE)
                        .build();
                // On success the chain delivers exactly one PlaybackResult to onNext. Any error,
                // including a too-old broadcast or a failed near-live or license call, ends in
                // onError and its dialog.
                return VodApiManager.getInstance().videosList(context, params)
                        .flatMap(result -> resolveArchivedBroadcast(context, castHelper, broadcast, result))
                        .compose(LogoutAction.create())
                        .subscribe(new RxLoggingObserver<PlaybackResult>() {
                            @Override
                            public void onNext(PlaybackResult playbackResult) {
                                final VideoItem item = playbackResult.item;
                                // castPlayback is true only when the cast check succeeded during
                                // resolution. The connection is checked again here, so a session
                                // that ended in between starts nothing.
                                if (playbackResult.castPlayback) {
                                    if (isCastConnectedOrConnecting(castHelper)) {
                                        // A non-null item is a VOD match, cast from the
                                        // watch-history position set in resolveArchivedBroadcast.
                                        // Without one, the broadcast is cast as live from position
                                        // 0.
                                        if (item != null) {
                                            castHelper.startCast(
                                                    CastContent.newVodBuilder(item.getId(), item.getProgramName())
                                                            .setPosition(item.getWatchHistoryPositionSeconds())
                                                            .build());
                                        } else if (broadcast != null) {
                                            castHelper.startCast(
                                                    CastContent.newLiveBuilder(broadcast.getChannel(), broadcast.getProgramName())
                                                            .setId(broadcast.getId())
                                                            .setPosition(0)
                                                            .build());
                                        }
                                    }
                                } else {
                                    if (item != null) {
                                        if (!TextUtils.isEmpty(item.getUrl())) {
                                            BusProvider.getBus().post(new VideoUrlRetrievedEvent());

                                            final Intent intent;
                                            // A URL ending in .mpd opens the DASH DRM player. Any
                                            // other non-empty URL opens the HLS player.
                                            if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().endsWith(".mpd")) {
                                                intent = DashDrmPlayerActivity.createIntent(context, item, actionSource);
                                            } else {
                                                intent = HlsPlayerActivity.createIntent(context, item, actionSource);
                                            }

                                            // The optional dataUri is attached to the intent only
                                            // when it is non-empty.
                                            if (!TextUtils.isEmpty(dataUri)) {
                                                intent.setData(Uri.parse(dataUri));
                                            }

                                            context.startActivity(intent);

                                            // Only the VOD launch sets the tracker's paused flag.
                                            // The near-live launch below leaves it untouched.
                                            MainTracker.getInstance().paused = true;
                                        } else {
                                            BusProvider.getBus().post(new InitErrorEvent());

                                            ErrorDialogBuilder.create(context)
                                                    .setMessage(R.string.player_content_error_body)
                                                    .setTitle(R.string.player_content_error_title)
                                                    .build()
                                                    .show();
                                        }
                                    } else {
                                        // A null item means the near-live path. mergeNearLive has
                                        // already merged the near-live response into this
                                        // broadcast, so its URL decides whether the live player
                                        // can start.
                                        if (!TextUtils.isEmpty(broadcast.getUrl())) {
                                            BusProvider.getBus().post(new VideoUrlRetrievedEvent());

                                            final Intent intent = LivePlayerActivity.createIntent(context, broadcast, actionSource);

                                            if (!TextUtils.isEmpty(dataUri)) {
                                                intent.setData(Uri.parse(dataUri));
                                            }

                                            context.startActivity(intent);
                                        } else {
                                            BusProvider.getBus().post(new InitErrorEvent());

                                            ErrorDialogBuilder.create(context)
                                                    .setMessage(R.string.player_content_error_body)
                                                    .setTitle(R.string.player_content_error_title)
                                                    .build()
                                                    .show();
                                        }
                                    }
                                }

                                // The listener is refreshed after every delivered result,
                                // error-dialog branches included, but never from onError.
                                if (listener != null) {
                                    listener.refreshRecommendations();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                BusProvider.getBus().post(new InitErrorEvent());

                                // Geoblock failures get fixed dialog text. All other errors start
                                // from the generic title and body, which a parsed error may
                                // replace.
                                if (e instanceof GeoblockObservable.GeoblockException) {
                                    ErrorDialogBuilder.create(context)
                                            .setMessage(R.string.player_error_geoblock_body)
                                            .setTitle(R.string.player_error_geoblock_title)
                                            .build()
                                            .show();
                                } else {
                                    ErrorDialogBuilder builder = ErrorDialogBuilder.create(context)
                                            .setTitle(R.string.player_error_title)
                                            .setMessage(R.string.player_error_body);

                                    // Only the first error in a parsed response is used: its type
                                    // supplies the title and body, and the throwable is attached
                                    // only for type OTHER. When nothing structured parses, the
                                    // generic text is shown with the throwable attached. A null
                                    // first error keeps the generic text without the throwable.
                                    final ErrorResponse errorResponse = ErrorResponse.parse(e);
                                    if (errorResponse != null && errorResponse.getErrorDefinition() != null && !CollectionUtils.isEmpty(errorResponse.getErrorDefinition().getErrors())) {
                                        final ErrorResponse.Error error = errorResponse.getErrorDefinition().getErrors().get(0);
                                        if (error != null) {
                                            final ErrorResponse.ErrorType errorType = error.getErrorType();
                                            builder.setTitle(errorType.getTitle()).setMessage(errorType.getBody());
                                            if (errorType == ErrorResponse.ErrorType.OTHER) {
                                                builder.setError(e);
                                            }
                                        }
                                    } else {
                                        builder.setError(e);
                                    }

                                    builder.build().show();
                                }
                            }
                        });
            }
        }

        // Reached for LIVE and for any other non-AIRED status. Live playback has already started
        // synchronously, so a completed subscription is returned.
        return Observable.empty().subscribe();
    }

    /**
     * Turns the video list into a single PlaybackResult. A non-empty list takes the VOD route
     * through cast or watch. An empty or missing list takes the live route through cast or
     * near-live, limited by the fallback window.
     */
    private static Observable<PlaybackResult> resolveArchivedBroadcast(final Context context,
                                                                       final CastHelper castHelper,
                                                                       final EpgBroadcast broadcast,
                                                                       final VideosListResult result) {
        if (result.getResponse() != null && !CollectionUtils.isEmpty(result.getResponse().getVideos())) {
            final VideoItem item = result.getResponse().getVideos().get(0);
            Pair<Long, Long> history = null;
            // Watch-history rows are keyed by video id under the provider's content URI.
            final Uri uri = Uri.withAppendedPath(WatchHistoryContentProvider.contentUri, item.getId());
            final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // A stored marker of 90 becomes 90000 here, while the duration column is read
                    // as stored.
                    final long marker = CursorUtils.getLong(cursor, "marker") * 1000L; // marker_seconds -> marker_millis
                    final long duration = CursorUtils.getLong(cursor, "duration_millis");
                    history = new Pair<>(marker, duration);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }

            // A null cursor or an empty result passes -1 for both the position and the duration to
            // setProgressMilliSeconds.
            if (history == null) {
                history = new Pair<>(-1L, -1L);
            }

            item.setProgressMilliSeconds(history.first, history.second);

            // The LONG stream-type tracking event is posted before the cast or watch attempt, so
            // it is sent even when that attempt fails.
            BusProvider.getBus().post(new InitializeEvent(item, MainTracker.StreamType.LONG));

            // When casting is available this emits (true, item) and no watch request is made. Any
            // error from that step, including the unavailable-cast IllegalStateException, switches
            // to the geoblock check and watch request. subscribeOn makes the cast state be read on
            // the main thread.
            return checkCastAvailability(castHelper, item)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .map((final Pair<Boolean, VideoItem> videoResponse) -> buildBroadcastResult(item, broadcast, videoResponse))
                    .onErrorResumeNext(e -> watchWithGeoblockCheck(item, context, e));
        }

        /*
         * Playing back Stream-Live video: the "near live" stream is only played
         * while the broadcast is still within the stream-live fallback window.
         */
        final long now = TimeUtils.serverTimeMillis();
        // delta is the time elapsed since the broadcast date. Once it exceeds the user's fallback
        // window, the chain errors and the observer shows the generic error dialog.
        final long delta = now - broadcast.getBroadcastDate();
        long nearLiveHours = UserRepository.getInstance().getStreamLiveFallbackWindow();
        if (delta > nearLiveHours) {
            return Observable.error(new IllegalStateException("fallback to stream-live is not available anymore!"));
        }

        // The NEARLIVE tracking event is posted only when the broadcast is still inside the
        // window.
        BusProvider.getBus().post(new InitializeEvent(broadcast, MainTracker.StreamType.NEARLIVE));

        NearLiveParams nearLiveParams = new NearLiveParams.Builder()
                .setChannelName(broadcast.getChannel())
                .setBroadcastId(broadcast.getId())
                .build();

        // Same cast-first pattern as the VOD branch. A connected cast yields (true, broadcast),
        // while any error from that step fetches the near-live URL and license instead.
        return Observable
                .fromCallable(() -> castConnectedState(castHelper))
                .flatMap((Boolean castConnected) -> castOrFailLive(broadcast, castConnected))
                .subscribeOn(AndroidSchedulers.mainThread())
                .map((final Pair<Boolean, EpgBroadcast> broadcastResponse) -> toLiveResult(broadcastResponse))
                .onErrorResumeNext((Throwable e) -> nearLiveFallback(context, nearLiveParams, broadcast, e));
    }

    /**
     * videoResponse.first is always true here, because castOrFail emits only on a connected cast.
     * Both item and broadcast are kept, and the observer casts the item.
     */
    private static PlaybackResult buildBroadcastResult(VideoItem item, EpgBroadcast broadcast, Pair<Boolean, VideoItem> videoResponse) {
        return new PlaybackResult(videoResponse.first, item, broadcast);
    }

    /**
     * Runs the geoblock check for the item, then the watch request, all subscribed on the io
     * scheduler. A geoblock failure reaches onError as a GeoblockException.
     */
    private static Observable<PlaybackResult> watchWithGeoblockCheck(VideoItem item, Context context, Throwable e) {
        return GeoblockObservable.create(item)
                .flatMap((VideoItem video) -> watchVideo(context, item, video))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The watch request uses the original item's id, and its response is merged into that same
     * item object before it is wrapped as a local result.
     */
    private static Observable<PlaybackResult> watchVideo(Context context, VideoItem item, VideoItem video) {
        final WatchParams watchParams = new WatchParams.Builder()
                .setVideoId(item.getId())
                .build();
        return VodApiManager.getInstance().watch(watchParams).map(watchVideoResult -> mergeWatchResponseCopy(item, watchVideoResult))
                .map(watchItem -> toVodResult(watchItem));
    }

    /**
     * A local VOD result with a null broadcast, so the observer launches a DASH or HLS player from
     * the item's URL.
     */
    private static PlaybackResult toVodResult(VideoItem watchItem) {
        return new PlaybackResult(false, watchItem, null);
    }

    /**
     * item is null, so the observer takes its broadcast branch, either a live cast or the
     * near-live launch.
     */
    private static PlaybackResult toLiveResult(Pair<Boolean, EpgBroadcast> broadcastResponse) {
        return new PlaybackResult(broadcastResponse.first, null, broadcastResponse.second);
    }

    /**
     * Fetches the near-live stream, then its license, then merges the result into the broadcast,
     * all on the io scheduler. A failure in any step errors the whole chain.
     */
    private static Observable<PlaybackResult> nearLiveFallback(Context context, NearLiveParams params, EpgBroadcast broadcast, Throwable e) {
        return LiveApiManager.getInstance()
                .nearLiveUrl(context, params)
                .flatMap(result -> fetchLicense(result))
                .map(nearLiveResult -> mergeNearLive(broadcast, nearLiveResult))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The license response itself is dropped and the near-live result passes through. Only the
     * success of the license call matters.
     */
    private static Observable<NearLiveResult> fetchLicense(NearLiveResult result) {
        return LicenseApiManager.getInstance()
                .getLicense(result.getHlsAesLicenseServerUrl())
                .map(passThroughLicense -> result);
    }

    /**
     * Mutates the caller's broadcast in place. The observer then reads its URL to decide whether
     * the live player can start.
     */
    private static PlaybackResult mergeNearLive(EpgBroadcast broadcast, NearLiveResult nearLiveResult) {
        broadcast.merge(nearLiveResult.getResponse());
        return new PlaybackResult(false, null, broadcast);
    }

    /**
     * Plays a VOD item through the same cast-first pattern as aired broadcasts, without reading
     * the watch history. Any error from the cast check falls back to playVideoFallback.
     */
    public static Subscription playVideo(final Context context, final VideoItem item, final CastHelper castHelper, final String actionSource, final String dataUri) {
        if (throttle.isThrottled()) {
            return Observable.empty().subscribe();
        } else {
            return checkCastAvailability(castHelper, item)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext((final Throwable throwable) -> playVideoFallback(item, throwable))
                    .compose(LogoutAction.create())
                    .subscribe(new RxLoggingObserver<Pair<Boolean, VideoItem>>() {
                        @Override
                        public void onNext(final Pair<Boolean, VideoItem> videoResponse) {
                            boolean isCasting = videoResponse.first;
                            final VideoItem resultItem = videoResponse.second;

                            // isCasting is true only when castOrFail succeeded. The fallback
                            // always delivers false.
                            if (isCasting) {
                                if (isCastConnectedOrConnecting(castHelper)) {
                                    if (resultItem != null) {
                                        castHelper.startCast(
                                                CastContent.newVodBuilder(resultItem.getId(), resultItem.getProgramName())
                                                        .setPosition(resultItem.getWatchHistoryPositionSeconds())
                                                        .build()
                                        );
                                    }
                                }
                            } else {
                                // Reads the outer item, which is the same object that
                                // mergeWatchResponse updated in place on the fallback path, so its
                                // URL comes from the watch response.
                                if (!TextUtils.isEmpty(item.getUrl())) {
                                    BusProvider.getBus().post(new VideoUrlRetrievedEvent());

                                    final Intent intent;
                                    if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().endsWith(".mpd")) {
                                        intent = DashDrmPlayerActivity.createIntent(context, item, actionSource);
                                    } else {
                                        intent = HlsPlayerActivity.createIntent(context, item, actionSource);
                                    }

                                    if (!TextUtils.isEmpty(dataUri)) {
                                        intent.setData(Uri.parse(dataUri));
                                    }

                                    context.startActivity(intent);

                                    MainTracker.getInstance().paused = true;

                                } else {
                                    BusProvider.getBus().post(new InitErrorEvent());

                                    ErrorDialogBuilder.create(context)
                                            .setMessage(R.string.player_content_error_body)
                                            .setTitle(R.string.player_content_error_title)
                                            .build()
                                            .show();
                                }
                            }
                        }

                        @Override
                        public void onError(final Throwable e) {
                            BusProvider.getBus().post(new InitErrorEvent());

                            // Maps errors to dialogs the same way as the broadcast observer:
                            // geoblock text, then the first parsed error type, then the generic
                            // text with the throwable.
                            if (e instanceof GeoblockObservable.GeoblockException) {
                                ErrorDialogBuilder.create(context)
                                        .setMessage(R.string.player_error_geoblock_body)
                                        .setTitle(R.string.player_error_geoblock_title)
                                        .build()
                                        .show();
                            } else {
                                ErrorDialogBuilder builder = ErrorDialogBuilder.create(context)
                                        .setTitle(R.string.player_error_title)
                                        .setMessage(R.string.player_error_body);

                                final ErrorResponse errorResponse = ErrorResponse.parse(e);
                                if (errorResponse != null && errorResponse.getErrorDefinition() != null && !CollectionUtils.isEmpty(errorResponse.getErrorDefinition().getErrors())) {
                                    final ErrorResponse.Error error = errorResponse.getErrorDefinition().getErrors().get(0);
                                    if (error != null) {
                                        final ErrorResponse.ErrorType errorType = error.getErrorType();

                                        builder.setTitle(errorType.getTitle()).setMessage(errorType.getBody());
                                        if (errorType == ErrorResponse.ErrorType.OTHER) {
                                            builder.setError(e);
                                        }

                                    }
                                } else {
                                    builder.setError(e);
                                }

                                builder.build().show();
                            }
                        }
                    });
        }
    }

    /**
     * Posts the LONG tracking event, checks geoblocking, requests watch data, merges it into the
     * item, and emits (false, item) so the observer plays it locally. The cast error that
     * triggered this fallback is not inspected.
     */
    private static Observable<Pair<Boolean, VideoItem>> playVideoFallback(VideoItem item, Throwable throwable) {
        BusProvider.getBus().post(new InitializeEvent(item, MainTracker.StreamType.LONG));

        final WatchParams watchParams = new WatchParams.Builder()
                .setVideoId(item.getId())
                .build();
        return GeoblockObservable.create(item)
                .flatMap(readyItem -> requestWatch(watchParams, readyItem))
                .map(watchVideoResult -> mergeWatchResponse(item, watchVideoResult))
                .map(readyItem -> toFailedPair(readyItem))
                .subscribeOn(Schedulers.io());
    }

    private static Observable<WatchVideoResult> requestWatch(WatchParams watchParams, VideoItem readyItem) {
        return VodApiManager.getInstance().watch(watchParams);
    }

    /**
     * Merges the watch response into the given item in place. An empty DRM asset id is only
     * logged, and the URL suffix then still decides which player opens.
     */
    private static VideoItem mergeWatchResponse(VideoItem item, WatchVideoResult watchVideoResult) {
        item.merge(watchVideoResult.getResponse());

        if (TextUtils.isEmpty(item.getDrmAssetId())) {
            logNoDrmFallback(item);
        }
        return item;
    }

    private static Pair<Boolean, VideoItem> toFailedPair(VideoItem readyItem) {
        return new Pair<>(false, readyItem);
    }

    /**
     * Always returns a completed subscription, because recording playback starts synchronously.
     * detached is false here, so a connected cast session first shows the confirmation dialog.
     */
    public static Subscription playRecording(final Context context, final Recording item, final CastHelper castHelper, final String actionSource) {
        if (throttle.isThrottled()) {
            return Observable.empty().subscribe();
        }

        startRecordingPlayback(context, item, castHelper, actionSource, null, false);
        return Observable.empty().subscribe();
    }


    /**
     * With no helper or no connected session, the live carousel player opens locally. Otherwise
     * the channel is sent to the existing cast session.
     */
    private static void startLivePlayback(Context context, final EpgBroadcast item, final CastHelper castHelper, final String actionSource, final String dataUri) {
        if (castHelper == null || !castHelper.isConnectedOrConnecting()) {
            final Intent intent;

            intent = LiveCarouselPlayerActivity.createIntent(context, item, actionSource);

            if (!TextUtils.isEmpty(dataUri)) {
                intent.setData(Uri.parse(dataUri));
            }

            context.startActivity(intent);
        } else {
            // We're already casting, do not create another cast session. Just send the new item.
            MediaInfo mediaInfo = castHelper.getMediaInfo();
            // Nothing is sent when the current media's content id already contains this broadcast id, so
            // re-selecting the playing channel does not restart it.
            if (mediaInfo == null || !mediaInfo.getContentId().contains(item.getId())) {
                // The cast content carries only the channel and program name, with no id or
                // position set.
                castHelper.startCast(CastContent.newLiveBuilder(item.getChannel(), item.getProgramName()).build());
            }
        }
    }

    /**
     * When detached is false and a cast session is connected or connecting, this only shows a
     * non-cancelable dialog whose play button re-enters with detached true. Otherwise a recording
     * with a VOD item opens the DASH DRM player, and one without shows the content error dialog.
     */
    private static void startRecordingPlayback(final Context context, final Recording item, final CastHelper castHelper, final String actionSource, final String dataUri, final boolean detached) {
        // Cast state comes from the shared CastContext rather than castHelper, so the dialog can
        // appear even when castHelper is null.
        if (isCastConnected(context) && !detached) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.player_offline_chromecast_error_title)
                    .setMessage(R.string.player_offline_chromecast_error_body)
                    .setPositiveButton(R.string.pvr_play_recording, (DialogInterface dialog, int which) -> {
                        confirmPlayRecording(context, item, castHelper, actionSource, dataUri, dialog, which);
                    })
                    .setNegativeButton(R.string.pvr_download_action_cancel, (DialogInterface dialog, int which) -> {
                        dismissDialog(dialog, which);
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            if (item.vodItem != null) {
                if (detached && castHelper != null) {
                    // On the confirmed path, casting is stopped before the local player starts,
                    // and only when a helper was passed.
                    castHelper.stopCast(true);
                }

                final Intent intent = DashDrmPlayerActivity.createIntent(context, item.vodItem, item, actionSource);

                if (!TextUtils.isEmpty(dataUri)) {
                    intent.setData(Uri.parse(dataUri));
                }

                context.startActivity(intent);
            } else {
                BusProvider.getBus().post(new InitErrorEvent());

                ErrorDialogBuilder.create(context)
                        .setMessage(R.string.player_content_error_body)
                        .setTitle(R.string.player_content_error_title)
                        .build()
                        .show();
            }
        }
    }

    /**
     * Arguments pass through in the order received. detached true skips the dialog, so this does
     * not loop.
     */
    private static void confirmPlayRecording(Context context, Recording item, CastHelper castHelper, String actionSource, String dataUri, DialogInterface dialog, int which) {
        startRecordingPlayback(context, item, castHelper, actionSource, dataUri, true);
        // The dialog is dismissed after the player intent has been started.
        dialog.dismiss();
    }

    private static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * True only when the shared CastContext, its session manager and a current session all exist,
     * and that session is connected or connecting. A null from SafeCastContext counts as not
     * connected.
     */
    private static boolean isCastConnected(final Context context) {
        final CastContext instance = SafeCastContext.getSharedInstance(context);
        return (instance != null)
                && (instance.getSessionManager() != null)
                && (instance.getSessionManager().getCurrentSession() != null)
                && (instance.getSessionManager().getCurrentSession().isConnected() || instance.getSessionManager().getCurrentSession().isConnecting());
    }

    /**
     * The callable runs at subscription time, on whatever scheduler the caller's subscribeOn
     * gives. It emits (true, item) when connected, or errors so the caller's onErrorResumeNext
     * takes the local path.
     */
    private static Observable<Pair<Boolean, VideoItem>> checkCastAvailability(final CastHelper castHelper, final VideoItem item) {
        return Observable.fromCallable(() -> castConnectedFlag(castHelper))
                .flatMap(isCastConnectedOrConnecting -> castOrFail(item, isCastConnectedOrConnecting));
    }

    private static Boolean castConnectedFlag(CastHelper castHelper) {
        return isCastConnectedOrConnecting(castHelper);
    }

    /**
     * The error is the signal for the fallback rather than a failure shown to the user. It reaches
     * a dialog only if the fallback itself errors too.
     */
    private static Observable<Pair<Boolean, VideoItem>> castOrFail(VideoItem item, Boolean isCastConnectedOrConnecting) {
        if (isCastConnectedOrConnecting) {
            return Observable.just(new Pair<>(true, item));
        } else {
            return Observable.error(new IllegalStateException("Casting is not available right now."));
        }
    }

    private static Boolean castConnectedState(CastHelper castHelper) {
        return isCastConnectedOrConnecting(castHelper);
    }

    /**
     * Broadcast counterpart of castOrFail. Its error is what triggers the near-live fallback.
     */
    private static Observable<Pair<Boolean, EpgBroadcast>> castOrFailLive(EpgBroadcast broadcast, Boolean isCastConnectedOrConnecting) {
        if (isCastConnectedOrConnecting) {
            return Observable.just(new Pair<>(true, broadcast));
        } else {
            return Observable.error(new IllegalStateException("Casting is not available right now."));
        }
    }

    /**
     * A null helper counts as not connected.
     */
    private static boolean isCastConnectedOrConnecting(final CastHelper helper) {
        return (helper != null) && helper.isConnectedOrConnecting();
    }

    /**
     * Same merge-and-log as mergeWatchResponse, used by the aired-broadcast watch path. It also
     * mutates the passed item.
     */
    private static VideoItem mergeWatchResponseCopy(VideoItem item, WatchVideoResult watchVideoResult) {
        item.merge(watchVideoResult.getResponse());

        if (TextUtils.isEmpty(item.getDrmAssetId())) {
            logNoDrmFallback(item);
        }

        return item;
    }

    /**
     * Logs at error level the item's id, channel, program and title under a fixed tag.
     */
    private static void logNoDrmFallback(final VideoItem item) {
        Logger.error("VideoPlayerHelper", "Video asset has no DRM assetId, falling back on HLS stream" +
                " (" + item.getId() + " - " + item.getChannel() + " - " + item.getProgram() + " - " + item.getTitle() + ")");
    }
}
