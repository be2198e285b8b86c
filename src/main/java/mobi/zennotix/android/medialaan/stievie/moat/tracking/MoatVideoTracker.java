/*
 * Bridges player callbacks to a Moat ReactiveVideoTracker created once in the constructor.
 * onAdLoaded parses the ad's XML extension through MoatXmlParser, copies its semicolon-separated
 * moat value into the static MoatValues fields, builds a parameter map from them and the callback
 * URL, and hands it to trackVideoAd. onAdStarted stores the ad duration in milliseconds and sends
 * START. onSeekReady and onSessionStart both send STOPPED with that stored value and reset the
 * per-ad state. The stored milliseconds and the parsed parameters carry state from one of these
 * calls to the next.
 */
package mobi.zennotix.android.medialaan.stievie.moat.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.ixdenor.analytics.mobile.mlaan.MoatAdEvent;
import com.ixdenor.analytics.mobile.mlaan.MoatAdEventType;
import com.ixdenor.analytics.mobile.mlaan.ReactiveVideoTracker;
import com.ixdenor.analytics.mobile.mlaan.ReactiveVideoTrackerPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mobi.zennotix.android.medialaan.stievie.tracking.events.TimedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.ViewedPercentageEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.MainTracker;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

/**
 * Sends playback callbacks to the Moat reactive tracker. Only ad start, seek-ready, session start
 * and ad load do anything.
 */
public final class MoatVideoTracker implements TrackingListener {

    private final Context context;
    /**
     * Null when the plugin could not be created. onAdStarted and stopTracking then skip their
     * work, and onAdLoaded ends in its catch block with a logged error.
     */
    public ReactiveVideoTracker tracker;
    /**
     * Milliseconds from the last onAdStarted: a duration of 15.5 seconds gives 15500. The value is
     * sent with STOPPED, passed to trackVideoAd and zeroed by stopTracking.
     */
    private int elapsedMillis;
    /**
     * Set by onAdLoaded and cleared by stopTracking, together with callbackParameter and
     * parameterMap.
     */
    private CreativeParameter moatParameter;
    private CreativeParameter callbackParameter;
    private Map<String, String> parameterMap;

    public MoatVideoTracker(final Context context) {

        this.context = context;
        // Any exception while creating the tracker is swallowed and leaves tracker null, so the
        // constructor does not fail on it.
        try {
            tracker = new ReactiveVideoTrackerPlugin("YOUR_MOAT_PARTNER_CODE").create();
        } catch (final Exception e) {
            tracker = null;
        }
    }

    /**
     * A seek becoming ready ends the current ad tracking with the same STOPPED sequence that a new
     * session uses.
     */
    @Override
    public final void onSeekReady() {

        stopTracking();
    }

    @Override
    public final void onSeekStart(final TimedEvent timedEvent) {

    }

    @Override
    public final void onSeekEnd(final TimedEvent timedEvent) {

    }

    @Override
    public final void onClose(final TimedEvent timedEvent) {

    }

    /**
     * The int cast truncates the duration in seconds to whole milliseconds: 2.0019 becomes 2001.
     * The value is stored even when tracker is null.
     */
    @Override
    public final void onAdStarted(final double duration) {

        elapsedMillis = (int) (duration * 1000);
        if (tracker != null) {
            final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_START, elapsedMillis);
            tracker.dispatchEvent(event);
        }
    }

    @Override
    public final void onSlotStarted(final AdPosition position, final long adId) {
    }

    @Override
    public final void onPartStart(final TimedEvent timedEvent) {

    }

    @Override
    public final void onSessionStart() {

        stopTracking();
    }

    /**
     * Sends STOPPED with the stored millis before zeroing them, so this order must stay. It clears
     * the parsed parameters so the next loaded ad starts fresh. With a null tracker nothing
     * here is reset.
     */
    private void stopTracking() {

        if (tracker != null) {
            final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, elapsedMillis);
            tracker.dispatchEvent(event);
            elapsedMillis = 0;
            tracker.stopTracking();
            moatParameter = null;
            callbackParameter = null;
            parameterMap = null;
        }
    }

    @Override
    public final void onUnpause(final TimedEvent timedEvent) {

    }

    @Override
    public final void onResumeAfterSeek(final TimedEvent timedEvent) {

    }

    @Override
    public final void onResume(final TimedEvent timedEvent) {

    }

    @Override
    public final void onPlay(final TimedEvent timedEvent) {

    }

    @Override
    public final void onPlaying() {

    }

    @Override
    public final void onProgress() {

    }

    @Override
    public final void onViewedPercentage(final ViewedPercentageEvent event) {

    }

    @Override
    public final void onPause(final TimedEvent timedEvent) {

    }

    @Override
    public final void onBuffer() {

    }

    @Override
    public final void onReplay(final TimedEvent timedEvent) {

    }

    @Override
    public final void onVideoCompleted(final TimedEvent timedEvent) {

    }

    @Override
    public final void onStop(final TimedEvent timedEvent) {

    }

    @Override
    public final void onFlush() {

    }

    @Override
    public final void onRelease() {

    }

    @Override
    public final void onSessionEnd() {

    }

    @Override
    public final void onAdLoaded(final String extension) {

        // extension must not be null. It is encoded before the try, so a null throws to the caller
        // instead of being logged.
        final InputStream input = new ByteArrayInputStream(extension.getBytes(StandardCharsets.UTF_8));
        try {
            // If the extension lacks a moat or moat_callback parameter, that field is null and the
            // value reads below throw into the catch, so no map is built.
            final ParsedExtension parsed = MoatXmlParser.parse(input);
            moatParameter = parsed.moat;
            callbackParameter = parsed.moatCallback;
            // split drops trailing empty strings, so "a;b;;" yields two parts. With fewer than 21
            // parts, a fresh array of 21 nulls is used; parts past index 20 are ignored.
            final String[] parts = moatParameter.value.split(";");
            final String[] ids = parts.length >= 21 ? parts : new String[21];
            final String callbackParam = callbackParameter.value;

            // update the static moat values, clearing them when the creative parameter does not hold all of them
            if (ids.length >= 21) {
                MoatValues.playerView = ids[0];
                MoatValues.listeners = ids[1];
                MoatValues.currentVideo = ids[2];
                MoatValues.position = ids[3];
                MoatValues.streamType = ids[4];
                MoatValues.paused = ids[5];
                MoatValues.adStarted = ids[6];
                MoatValues.instance = ids[7];
                MoatValues.seid = ids[8];
                MoatValues.site = ids[9];
                MoatValues.section = ids[10];
                MoatValues.asid = ids[11];
                MoatValues.ascid = ids[12];
                MoatValues.level4 = ids[13];
                MoatValues.rid = ids[14];
                MoatValues.duration = ids[15];
                MoatValues.tpc = ids[16];
                MoatValues.spare17 = ids[17];
                MoatValues.profile = ids[18];
                MoatValues.cpx = ids[19];
                MoatValues.tid = ids[20];
            }

            // Each entry falls back to an empty string when its MoatValues field is null or empty,
            // because TextUtils.isEmpty treats both alike. streamType feeds both level2 and
            // zMoatIO, site feeds both slicer1 and zMoatSite, and spare17 is not sent.
            final Map<String, String> params = new HashMap<>();
            params.put("level1", TextUtils.isEmpty(MoatValues.currentVideo) ? "" : MoatValues.currentVideo);
            params.put("level2", TextUtils.isEmpty(MoatValues.streamType) ? "" : MoatValues.streamType);
            params.put("level3", TextUtils.isEmpty(MoatValues.position) ? "" : MoatValues.position);
            params.put("level4", TextUtils.isEmpty(MoatValues.level4) ? "" : MoatValues.level4);
            params.put("slicer1", TextUtils.isEmpty(MoatValues.site) ? "" : MoatValues.site);
            params.put("slicer2", TextUtils.isEmpty(MoatValues.adStarted) ? "" : MoatValues.adStarted);

            params.put("zMoatFWNID", TextUtils.isEmpty(MoatValues.playerView) ? "" : MoatValues.playerView);
            params.put("zMoatAFWNID", TextUtils.isEmpty(MoatValues.listeners) ? "" : MoatValues.listeners);
            params.put("zMoatIO", TextUtils.isEmpty(MoatValues.streamType) ? "" : MoatValues.streamType);
            params.put("zMoatAUID", TextUtils.isEmpty(MoatValues.instance) ? "" : MoatValues.instance);
            params.put("zMoatSEID", TextUtils.isEmpty(MoatValues.seid) ? "" : MoatValues.seid);
            params.put("zMoatSite", TextUtils.isEmpty(MoatValues.site) ? "" : MoatValues.site);
            params.put("zMoatSection", TextUtils.isEmpty(MoatValues.section) ? "" : MoatValues.section);
            params.put("zMoatASID", TextUtils.isEmpty(MoatValues.asid) ? "" : MoatValues.asid);
            params.put("zMoatASCID", TextUtils.isEmpty(MoatValues.ascid) ? "" : MoatValues.ascid);
            params.put("zMoatRID", TextUtils.isEmpty(MoatValues.rid) ? "" : MoatValues.rid);
            params.put("zMoatDUR", TextUtils.isEmpty(MoatValues.duration) ? "" : MoatValues.duration);
            params.put("zMoatTPC", TextUtils.isEmpty(MoatValues.tpc) ? "" : MoatValues.tpc);
            params.put("zMoatProfile", TextUtils.isEmpty(MoatValues.profile) ? "" : MoatValues.profile);
            params.put("zMoatCPX", TextUtils.isEmpty(MoatValues.cpx) ? "" : MoatValues.cpx);
            params.put("zMoatTID", TextUtils.isEmpty(MoatValues.tid) ? "" : MoatValues.tid);
            // The callback URL comes from the moat_callback parameter's text, not from MoatValues.
            params.put("zMoatEventCallbackURL", TextUtils.isEmpty(callbackParam) ? "" : callbackParam);
            parameterMap = params;
            // elapsedMillis here is whatever onAdStarted last stored, or 0 if a stop came since.
            tracker.trackVideoAd(parameterMap, elapsedMillis, MainTracker.getInstance().playerView);
        } catch (final Exception e) {
            // Any failure in parsing, copying or tracking ends here with the raw extension logged.
            // The static MoatValues may already hold the new values by then.
            Logger.error("Failed to parse extension: " + extension, e.getLocalizedMessage());
        }
    }
}
