/*
 * Resolves what a channel is playing live. It first requests the channel's near-live parameters,
 * then fetches the license from the server URL they name, then looks up the matching broadcast in
 * the EPG store and merges the near-live response into it. Each step starts only after the
 * previous one emits, and any error ends the chain. The broadcastId field remembers the last
 * broadcast merged, so a repeated call for an unchanged live broadcast fails instead of emitting
 * it again.
 */
package mobi.zennotix.android.medialaan.stievie.ui.playback;

import android.content.Context;
import android.text.TextUtils;

import rx.Observable;
import rx.functions.Func1;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.license.LicenseApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.LiveApiManager;
import mobi.zennotix.android.medialaan.stievie.api.live.builders.NearLiveParams;
import mobi.zennotix.android.medialaan.stievie.api.live.results.NearLiveResult;
import mobi.zennotix.android.medialaan.stievie.database.epg.EpgStore;

public final class NearLiveEpgLoader {

    public String channelName;
    /**
     * Set only after a successful lookup and null until then, so the first load passes the
     * unchanged-id check.
     */
    public String broadcastId;

    /**
     * Get a broadcast that represents what is playing live on the channel, which includes:
     * * loading the near live params
     * * loading a drm license
     * * merging the near live response into the {@link mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast}
     *
     * @param context the Context
     * @return the {@code Observable<EpgBroadcast>} that will emit {@code EpgBroadcast}
     */
    public final Observable<EpgBroadcast> loadBroadcast(final Context context) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("context cannot be null"));
        }

        if (TextUtils.isEmpty(channelName)) {
            return Observable.error(new IllegalArgumentException("channel cannot be null"));
        }

        // The license step passes the near-live result through unchanged so the EPG step still has
        // the broadcast id and response.
        return nearLiveParams(context, this.channelName).flatMap(new Func1<NearLiveResult, Observable<NearLiveResult>>() {
            @Override
            public Observable<NearLiveResult> call(NearLiveResult result) {
                return fetchLicense(result);
            }
        }).flatMap(new Func1<NearLiveResult, Observable<EpgBroadcast>>() {
            @Override
            public Observable<EpgBroadcast> call(NearLiveResult result) {
                return loadEpg(context, result);
            }
        });
    }

    private static Observable<NearLiveResult> nearLiveParams(final Context context, String channel) {
        if (TextUtils.isEmpty(channel)) {
            return Observable.error(new IllegalArgumentException("channel cannot be null or empty"));
        }

        final NearLiveParams params = new NearLiveParams.Builder().setChannelName(channel).build();

        // cache() replays the single response to later subscribers of this Observable; each
        // loadBroadcast call builds a new one, so separate calls do not share it.
        return LiveApiManager.getInstance().nearLiveUrl(context, params).cache();
    }

    private static Observable<NearLiveResult> fetchLicense(final NearLiveResult nearLiveResult) {
        // The Boolean from the license call is discarded: an emitted true or false both let the
        // chain go on, and only an error stops it.
        return LicenseApiManager.getInstance().getLicense(nearLiveResult.getHlsAesLicenseServerUrl()).map(new Func1<Boolean, NearLiveResult>() {
            @Override
            public NearLiveResult call(Boolean aBoolean) {
                return nearLiveResult;
            }
        });
    }

    private Observable<EpgBroadcast> loadEpg(final Context context, final NearLiveResult nearLiveResult) {
        if (nearLiveResult.getBroadcastId().equals(broadcastId)) {
            // An unchanged id reaches subscribers as onError rather than as a duplicate broadcast
            // when the live programme has not moved on.
            return Observable.error(new IllegalStateException("broadcastId didn't change"));
        }

        EpgStore.getInstance();
        return EpgStore.getBroadcastById(context, nearLiveResult.getBroadcastId()).map(new Func1<EpgBroadcast, EpgBroadcast>() {
            @Override
            public EpgBroadcast call(EpgBroadcast broadcast) {
                // Recorded only once the broadcast is found, so a failed or empty lookup is tried
                // again on the next load.
                broadcastId = nearLiveResult.getBroadcastId();
                broadcast.merge(nearLiveResult.getResponse());
                return broadcast;
            }
        });
    }
}
