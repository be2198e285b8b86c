/*
 * Turns a list of broadcasts into the playable subset. A first pass drops broadcasts that stopped
 * before the replay window and have no vod id. A second pass keeps only broadcasts whose blackout
 * end lies after now. A last pass sorts them, collapses repeats of the same episode or vod, and
 * sorts again. Both time-based passes share one server-time reading, taken when
 * getPlayableBroadcasts is called rather than when the Observable is subscribed.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.api.utils.AvailabilityModel;
import mobi.zennotix.android.medialaan.stievie.data.StartDateComparator;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;

public final class BroadcastFilter {

    /**
     * Filters & sorts broadcasts by playability (replay or live) and removes duplicates
     */
    public static rx.Observable<List<EpgBroadcast>> getPlayableBroadcasts(List<EpgBroadcast> broadcasts) {
        long now = TimeUtils.serverTimeMillis();
        // The replay window reaches back from now by the account's fallback window; e.g. now 12:00
        // with a 2-hour window gives 10:00, so a broadcast that stopped at 10:30 still passes.
        long replayStart = now - UserRepository.getInstance().getStreamLiveFallbackWindow();
        return rx.Observable.from(broadcasts)
                    .filter(broadcast -> isPlayableAfter(replayStart, broadcast))
                    .toList()
                    .flatMap(list -> filterNotBlackedOut(now, list))
                    .map(list -> deduplicateBroadcasts(now, list))
                ;
    }

    private static Boolean isPlayableAfter(long time, EpgBroadcast broadcast) {
        // A vod id on the broadcast keeps it whatever its stop time.
        return IsoDateParser.parseIso(broadcast.getStopTime()) > time
                || !TextUtils.isEmpty(broadcast.getVodId());
    }

    private static rx.Observable<List<EpgBroadcast>> filterNotBlackedOut(long currentTime, List<EpgBroadcast> broadcasts) {
        return rx.Observable.from(broadcasts).filter((EpgBroadcast b) ->
            isNotBlackedOut(currentTime, b)).toList();
    }

    private static Boolean isNotBlackedOut(long currentTime, EpgBroadcast broadcast) {
        // Kept only when the computed blackout end is strictly later than currentTime.
        return AvailabilityModel.calculateBlackoutEndDate(broadcast) > currentTime;
    }

    private static List<EpgBroadcast> deduplicateBroadcasts(long time, List<EpgBroadcast> broadcasts) {
        // Sorts the list in place, so entries reach the maps below in StartDateComparator order;
        // for aired vods a later entry overwrites an earlier one with the same vod id.
        Collections.sort(broadcasts, new StartDateComparator());

        List<EpgBroadcast> result = new ArrayList<>();
        // One map is keyed by episode vod id and the other by episode id with suffixes; each key
        // holds a single broadcast.
        Map<String, EpgBroadcast> protectedVods = new HashMap<>(broadcasts.size());
        Map<String, EpgBroadcast> map = new HashMap<>(broadcasts.size());

        // Show each aired vod max once
        // Keep a later broadcast of an episode that already started as a rerun
        for (EpgBroadcast epgBroadcast : broadcasts) {
            if (!TextUtils.isEmpty(epgBroadcast.getEpisode().getVodId())
                    && epgBroadcast.getStatus() == Status.AIRED) {
                protectedVods.put(epgBroadcast.getEpisode().getVodId(), epgBroadcast);
            } else {
                String key = epgBroadcast.getEpisode().getId();

                if (epgBroadcast.getStatus() == Status.LIVE) {
                    // The suffix gives a live broadcast its own slot, so it never collides with a
                    // non-live airing of the same episode.
                    key += "_live";
                }

                if (!map.containsKey(key)) {
                    map.put(key, epgBroadcast);
                } else {
                    long currentStartTime = IsoDateParser.parseIso(map.get(key).getStartTime());
                    long newStartTime = IsoDateParser.parseIso(epgBroadcast.getStartTime());
                    // A duplicate is kept only if the first kept airing started before now and the
                    // duplicate starts later, and it is stored under an "_rerun" key; e.g. kept
                    // 10:00, now 12:00, duplicate 20:00 is kept. Each further qualifying duplicate
                    // replaces that "_rerun" entry, and if the kept airing starts in the future
                    // all duplicates are dropped.
                    if (currentStartTime < time) {
                        if (newStartTime > currentStartTime) {
                            map.put(epgBroadcast.getEpisode().getId() + "_rerun", epgBroadcast);
                        }
                    }
                }
            }
        }
        // Both groups are merged and sorted again, because HashMap values come out in no defined
        // order.
        result.addAll(0, protectedVods.values());
        result.addAll(protectedVods.values().size(), map.values());
        Collections.sort(result, new StartDateComparator());
        return result;
    }
}
