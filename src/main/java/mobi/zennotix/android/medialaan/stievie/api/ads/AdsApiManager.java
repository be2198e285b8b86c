/*
 * Fetches an ad schedule as JSON over HTTP. init creates one process-wide instance with an
 * OkHttpClient, and getInstance returns it but throws if init has not run. getAds resolves the
 * channel's site section and builds the request parameters. It returns an Observable that, on
 * subscription, builds the URL, runs the call synchronously on the subscribing thread and parses
 * the body into an AdsResult.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads;

import android.content.Context;

import rx.Observable;

import java.util.List;
import java.util.concurrent.Callable;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.advertising.schedule.ChannelNameResolver;
import mobi.zennotix.android.medialaan.stievie.api.ads.builders.AdsListParams;
import mobi.zennotix.android.medialaan.stievie.api.ads.results.AdsResult;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class AdsApiManager {
    private static AdsApiManager instance;

    private final OkHttpClient httpClient;

    public static AdsApiManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("You need to initialize AdsApiManager first in your Application class");
    }

    /**
     * Later calls are ignored, so the first client passed stays in use.
     */
    public static void init(final OkHttpClient httpClient) {
        if (instance == null) {
            instance = new AdsApiManager(httpClient);
        }
    }

    private AdsApiManager(final OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public Observable<AdsResult> getAds(final Context context, final String contentId, final int videoDuration, final List<Integer> cuePoints,
                                        final String channelId) {
        final String siteSection = ChannelNameResolver.resolveChannelName(context, channelId);
        final AdsListParams.Builder paramsBuilder = new AdsListParams.Builder(385316, "PLAYER_PROFILE_PLACEHOLDER", contentId, siteSection,
                videoDuration);
        // Cue points are added only when the list is non-empty; otherwise the slot part holds just
        // the postroll slot.
        if (cuePoints != null && !CollectionUtils.isEmpty(cuePoints)) {
            paramsBuilder.setCuePoints(cuePoints);
        }

        // Nothing runs until subscription, and the work repeats for each subscriber. Exceptions
        // from the call or from parsing reach the subscriber as errors.
        return Observable.fromCallable((Callable<AdsResult>) () -> {
            // The URL is built inside the callable, so each subscription gets new random values.
            final String url = buildUrl("https://5e124.v.fwmrm.net/", paramsBuilder.build());
            final Request request = new Request.Builder().url(url).build();

            final Response response = httpClient.newCall(request).execute();
            final AdsResult result = JsonUtils.fromJson(response.body().string(), AdsResult.class);

            response.close();
            return result;
        });
    }

    private static String buildUrl(final String host, final AdsListParams params) {
        // pvrn and vprn come from separate getRandom calls, so they are drawn independently; the
        // slot part follows the two semicolons.
        return host + "ad/g/1?resp=json&nw=" + params.getNetworkId() + "&prof=" + params.getPlayerProfile() + "&csid=" + params.getSiteSection()
                + "&caid=" + params.getFreewheelId() + "&pvrn=" + params.getRandom() + "&vprn=" + params.getRandom() + ";;" + buildSlotUrl(params);
    }

    static String buildSlotUrl(final AdsListParams params) {
        return params.getSlotUrl();
    }
}
