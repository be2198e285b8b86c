/*
 * Plays or opens the content a deep-link intent points to. handleDeeplink takes the last path part
 * of the intent data as an episode id. loadDeeplinkResult then chains the first channel list, the
 * EPG episode, and either the VOD video or the episode's EPG broadcasts. The VOD video is used
 * when the episode has a VOD id, and only if its channel is among the user's channels. Each item
 * is wrapped in a DeepLinkResult, and the observer opens the detail screen or the player and
 * finishes the activity. Empty links, unparsable ids, errors and empty results show a toast and
 * navigate up instead.
 */
package mobi.zennotix.android.medialaan.stievie.firebase.deeplink.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.stievie.R;

import rx.Observable;
import rx.Subscription;

import java.util.List;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.EpgApiManager;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Episode;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.vod.VodApiManager;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.VideoDetailParams;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.results.VideoDetailResult;
import mobi.zennotix.android.medialaan.stievie.data.ChannelLoader;
import mobi.zennotix.android.medialaan.stievie.data.EpgRepository;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.playback.PlaybackLauncher;
import rx.subscriptions.CompositeSubscription;

/**
 * Deeplink presenter that is responsible for identifying and playing the deep link
 */
public final class DeepLinkPlayerPresenter {

    /**
     * Holds the lookup and playback subscriptions; it is public, so outside code can unsubscribe
     * them.
     */
    public final CompositeSubscription               subscriptions;

    final             Activity                  activity;

    private final ChannelLoader contentRepository;
    private final EpgRepository broadcastRepository;

    private final VodApiManager               vodApiManager;

    public DeepLinkPlayerPresenter(@NonNull Activity activity,
                                   @NonNull ChannelLoader contentRepository,
                                   @NonNull EpgRepository broadcastRepository,
                                   @NonNull VodApiManager vodApiManager) {
        this.activity = activity;

        this.contentRepository = contentRepository;
        this.broadcastRepository = broadcastRepository;
        this.vodApiManager = vodApiManager;

        this.subscriptions = new CompositeSubscription();
    }

    /**
     * Handle the deep link of the given {@link Intent}.
     * This deep link can lead to an EPG broadcast or a VOD video item
     *
     * @param intent the intent to handle
     */
    public final void handleDeeplink(Intent intent) {
        Logger.info("DeepLinkPlayerPresenter", "handleDeeplink with intent: " + intent.toString());
        final String deeplink = intent.getDataString();

        if(TextUtils.isEmpty(deeplink)) {
            Logger.warning("DeepLinkPlayerPresenter", "deeplink was empty");
            showContentNotAvailable();
            return;
        }

        String episodeId = extractEpisodeId(deeplink);

        if(episodeId == null) {
            Logger.warning("DeepLinkPlayerPresenter", "not able to parse episodeId from deeplink");
            showContentNotAvailable();
            return;
        }

        Subscription subscription = loadDeeplinkResult(episodeId, deeplink)
            .compose(new LogoutAction())
            .subscribe(new RxLoggingObserver<DeepLinkResult>() {
                @Override
                public void onNext(DeepLinkResult deepLinkResult) {
                    Logger.info("DeepLinkPlayerPresenter", "handle deeplink result: " + deepLinkResult.toString());
                    // A result holds either a broadcast or a video item, depending on which
                    // constructor built it. Broadcasts are checked first, and the video branch
                    // runs only for VOD results.
                    if (deepLinkResult.epgBroadcast != null) {
                        EpgBroadcast broadcast = deepLinkResult.epgBroadcast;
                        String deeplink = deepLinkResult.deeplink;
                        Logger.info("DeepLinkPlayerPresenter", "handle EPG broadcast: " + broadcast.toString());
                        // A broadcast with status NOT_YET_AIRED opens the detail screen; every
                        // other status goes to the player with source "deeplink" and the original
                        // link.
                        if (broadcast.getStatus() == Status.NOT_YET_AIRED) {
                            Logger.info("DeepLinkPlayerPresenter", "start detail Activity for EPG broadcast: " + broadcast);
                            Intent intent = DetailActivity.createIntent(activity, broadcast);
                            activity.startActivity(intent);
                        } else {
                            Logger.info("DeepLinkPlayerPresenter", "start video player for EPG broadcast: " + broadcast);
                            Subscription subscription = PlaybackLauncher.playBroadcast(activity, broadcast, null, "deeplink", deeplink);
                            subscriptions.add(subscription);
                        }
                        // Finished in both branches, so the deep-link screen does not stay behind
                        // the detail screen or player.
                        activity.finish();
                        return;
                    }
                    if (deepLinkResult.videoItem != null) {
                        VideoItem videoItem = deepLinkResult.videoItem;
                        String deeplink = deepLinkResult.deeplink;
                        Logger.info("DeepLinkPlayerPresenter", "handle video item: " + videoItem.toString());

                        Logger.info("DeepLinkPlayerPresenter", "start video player for video item: " + videoItem);
                        Subscription subscription = PlaybackLauncher.playVideo(activity, videoItem, null, "deeplink", deeplink);
                        subscriptions.add(subscription);
                        activity.finish();
                        return;
                    }

                    // Reached only when neither the broadcast nor the video item is set.
                    Logger.warning("DeepLinkPlayerPresenter", "the deeplink result contains no content :-(");
                    showContentNotAvailable();
                }

                @Override
                public void onError(Throwable e) {
                    // Calls the base observer's onError first, then shows the unavailable message.
                    // Errors from any step of loadDeeplinkResult end here, including the channel
                    // check in checkVideoAvailability.
                    super.onError(e);
                    showContentNotAvailable();
                }
            });

        subscriptions.add(subscription);
    }

    /**
     * Shared failure exit: it shows the toast, then calls onNavigateUp to leave the deep-link
     * screen.
     */
    final void showContentNotAvailable() {
        Logger.info("DeepLinkPlayerPresenter", "content not available");

        showUnavailableToast();
        activity.onNavigateUp();
    }
    
    private void showUnavailableToast() {
        Logger.info("DeepLinkPlayerPresenter", "showing a Toast message saying the content is not available");
        // Uses the application context, so the toast is not tied to the activity that is
        // navigating away.
        Toast.makeText(activity.getApplicationContext(), R.string.program_detail_error_general_body, Toast.LENGTH_LONG).show();
    }


    /**
     * Identify the appropriate EPG broadcast or video item for the deep link
     *
     * @param episodeId the episode id taken from the deep link
     * @param deeplink the deeplink to identify
     * @return an observable that emits a {@link DeepLinkResult} when the deep link is able to be identified as one of the results of this class, or emits an exception
     */
    @NonNull private Observable<DeepLinkResult> loadDeeplinkResult(@NonNull final String episodeId, @NonNull final String deeplink) {
        // first() takes only the first channel list emitted, so later emissions from the loader do
        // not rerun the episode lookup.
        return ChannelLoader.loadChannels(activity).first().flatMap(channels -> {
            return loadEpisode(episodeId, deeplink, channels);
        });
    }

    private Observable loadEpisode(@NonNull final String episodeId, @NonNull final String deeplink, List<Channel> channels) {
        return EpgApiManager.getInstance().getEpisode(episodeId).flatMap(episode -> {
            return loadBroadcastOrVideo(channels, episodeId, deeplink, episode);
        });
    }

    private Observable loadBroadcastOrVideo(List<Channel> channels, @NonNull String episodeId, @NonNull String deeplink, Episode episode) {
        // A non-empty VOD id sends the episode down the on-demand path: its video detail is
        // fetched and checked against the channels. Otherwise the episode's broadcasts are looked
        // up among those channels.
        if (!TextUtils.isEmpty(episode.getVodId())) {
            VideoDetailParams params = new VideoDetailParams.Builder().setId(episode.getVodId()).build();
            return vodApiManager.videoDetail(params)
                .map(VideoDetailResult::getResponse)
                .flatMap(videoItem -> checkVideoAvailability(channels, videoItem))
                .map(videoItem -> toVideoResult(deeplink, videoItem));
            
        } else {
            // Each emitted broadcast becomes its own DeepLinkResult, so onNext runs once per
            // broadcast emitted.
            return EpgRepository.getBroadcastsForEpisode(activity, channels, episodeId)
                .map((broadcast) -> toBroadcastResult(deeplink, broadcast));
        }
    }
    
    private static DeepLinkResult toBroadcastResult(String deeplink, EpgBroadcast epgBroadcast) {
        return new DeepLinkResult(deeplink, epgBroadcast);
    }

    private static Observable<VideoItem> checkVideoAvailability(List<Channel> channels, VideoItem videoItem) {
        // Rejects a video whose channel is not in the loaded channel list, turning the chain into
        // an error that onError reports as unavailable content.
        if (!Channel.containsChannel(channels, videoItem.getChannel())) {
            return Observable.error(new IllegalStateException("This content is not available for this user."));
        }
        
        return Observable.just(videoItem);
    }

    private static DeepLinkResult toVideoResult(String deeplink, VideoItem videoItem) {
        return new DeepLinkResult(deeplink, videoItem);
    }

    @Nullable
    private static String extractEpisodeId(@NonNull final String deeplink) {
        if (!TextUtils.isEmpty(deeplink)) {
            // split drops trailing empty strings, so ".../123/" still gives "123". A link of only
            // slashes such as "/" splits to an empty array, which the length check turns into
            // null.
            final String parts[] = deeplink.split("/");
            
            // The last part should always be the (vod or epg) episode id
            if (parts.length > 0) {
                return parts[parts.length - 1];
            }
        }

        return null;
    }
    
    /**
     * Pairs the original link with exactly one content item; the other field stays null, and
     * onNext relies on this to pick its branch.
     */
    static final class DeepLinkResult {
        final String deeplink;
        EpgBroadcast epgBroadcast;
        VideoItem videoItem;
        
        DeepLinkResult(final String deeplink, final EpgBroadcast epgBroadcast) {
            this.deeplink = deeplink;
            this.epgBroadcast = epgBroadcast;
        }
        
        DeepLinkResult(final String deeplink, final VideoItem videoItem) {
            this.deeplink = deeplink;
            this.videoItem = videoItem;
        }

        @Override public final String toString() {
            return "DeepLinkResult{" +
                    "deeplink='" + deeplink + '\'' +
                    ", epgBroadcast=" + epgBroadcast +
                    ", videoItem=" + videoItem +
                    '}';
        }
    }
}
