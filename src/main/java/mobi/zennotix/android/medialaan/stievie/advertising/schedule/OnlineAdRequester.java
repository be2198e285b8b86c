/*
 * Builds an ad request for one video asset and site section with the ad manager library, and
 * drives playback of the returned slots from its events. requestAds describes the preroll, midroll
 * and postroll slots and the audience key-values, then submits the request. When the request
 * succeeds, run builds a new AdBreakTracker and AdSlotScheduler, gives the tracker to the host,
 * subscribes to slot and ad events and tries to start a preroll. slotEnded events chain the
 * breaks: prerolls continue through checkAndPlay, midrolls pause or resume the content, and
 * postrolls continue through isAdPlaying. While a slot runs, AdRequestHandler reports the
 * remaining time every 500 ms until no ad is current.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.schedule;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.branovex.android.player.PlayerController;
import com.ixdenor.analytics.mobile.mlaan.FreeWheelTrackerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.zennotix.android.common.utils.weakref.WeakHandler;
import mobi.zennotix.android.medialaan.stievie.advertising.AdvertisingIdProvider;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakListener;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakPlayer;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdHost;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdSessionController;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.AdCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.AdStartedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.BumperCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.BumperStartedEvent;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.log.Logger;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.ad.request.config.VisitorConfiguration;
import tv.freewheel.extension.ExtensionManager;

/**
 * Requests ads through a {@link tv.freewheel.ad.AdManager AdManager} instance
 * for the channel, user and episode
 */

public final class OnlineAdRequester implements AdSessionController, IEventListener {


    /**
     * Null until a request completes successfully.
     */
    protected AdBreakTracker schedule;
    protected final AdHost host;
    private final Context context;
    private final AdRequestHandler handler;
    private final String videoAssetId;
    private final String siteSectionId;
    /**
     * 2 for a live host, 1 otherwise. It is passed unchanged to the request configuration.
     */
    private final int requestMode;
    private final IAdContext adContext;
    private final AdBreakListener adBreakListener;

    /**
     * Starts as an empty scheduler so that queries before the request completes don't hit null. It
     * is replaced when the request succeeds.
     */
    private AdBreakPlayer slots;
    private int maxAdDuration;
    /**
     * The play-head time from requestAds, reused when the tracker and scheduler are built.
     */
    private long contentTimeMs;

    /**
     * T must be both AdHost and AdBreakListener, so one object serves as host and listener.
     */
    public <T extends AdHost & AdBreakListener> OnlineAdRequester(T host, String videoAssetId, String channelName) {
        this.slots = new AdSlotScheduler();
        this.context = host.getHostActivity().getApplicationContext();
        this.host = host;
        this.adBreakListener = host;

        IAdManager adManager = AdManager.getInstance(context);

        adManager.setNetwork(385316);
        adContext = adManager.newContext();
        adContext.setActivity(this.host.getHostActivity());
        adContext.registerVideoDisplayBase(this.host.getVideoDisplayBase());
        requestMode = host.isLive() ? 2 : 1;
        // The handler reaches this requester only through WeakHandler's referent.
        handler = new AdRequestHandler(this);

        this.videoAssetId = videoAssetId;
        // The site section id comes from the channel name.
        this.siteSectionId = ChannelNameResolver.resolveChannelName(context, channelName);

        // The extension must be registered under its name before the context can load it by that
        // name.
        ExtensionManager.registerExtension("FWTrackerManager", FreeWheelTrackerManager.class);
        adContext.loadExtension("FWTrackerManager");
    }

    @Override
    public void start() {
        // Each lifecycle method passes a fixed activity-state code to the ad context.
        adContext.setActivityState(2);
    }

    @Override
    public void resume() {
        adContext.setActivityState(4);
    }

    @Override
    public void pause() {
        adContext.setActivityState(5);
    }

    @Override
    public void skip() {
        adContext.setActivityState(6);
    }

    @Override
    public void reset() {
        adContext.setActivityState(3);
    }

    @Override
    public void complete() {
        if (handler != null) {
            // Cancels pending progress ticks. Any exception from dispose is swallowed.
            handler.removeMessages(1);
        }

        try {
            adContext.dispose();
        } catch (Exception ignored) {
        }
    }

    /**
     * Request setup of the cache
     *
     * @param maxAdDuration max duration of all ads running in this content
     * @param adCuePoints   list of the intended insertion moments indexed by cuepoint
     * @param playHeadTime  the timeline position when the ad is reached
     */
    @Override
    public void requestAds(final int maxAdDuration, List<Integer> adCuePoints, final long playHeadTime) {
        // Raises the value to at least 61: 30 becomes 61, and 90 stays 90.
        this.maxAdDuration = Math.max(maxAdDuration, 61);
        contentTimeMs = playHeadTime;

        AdRequestConfiguration adRequestConfig =
                new AdRequestConfiguration(
                        "https://adserver.example/",
                        "PROFILE_ID_PLACEHOLDER"
                );

        int conversionFactor = 1;
        // With a factor of 1, duration equals maxAdDuration. It is used as the postroll time
        // position.
        int duration = this.maxAdDuration * conversionFactor;

        // Sorts the caller's list in place, so that list must be mutable. Given [600, 300],
        // "Standard Mid-roll 1" goes at 300 with sequence 1 and "Standard Mid-roll 2" at 600 with
        // sequence 2.
        Collections.sort(adCuePoints);

        // The preroll goes at time 0 with cue sequence 0.
        addSlot(adRequestConfig, "Standard Pre-roll", "PREROLL", 0, 0);

        int position;
        for (int i = 0; i < adCuePoints.size(); i++) {
            position = adCuePoints.get(i);
            addSlot(adRequestConfig, "Standard Mid-roll " + (i + 1), "MIDROLL", position, i + 1);
        }

        // With a maxAdDuration of 61, the postroll slot goes at time position 61, also with
        // sequence 0.
        addSlot(adRequestConfig, "Standard Post-roll", "POSTROLL", duration, 0);

        SiteSectionConfiguration siteSection = new SiteSectionConfiguration(siteSectionId, 0);
        // A random page-view value in the range from 0 up to, but not including,
        // Integer.MAX_VALUE, rounded down.
        double random = Math.random() * Integer.MAX_VALUE;
        siteSection.setPageViewRandom((int) Math.floor(random));
        adRequestConfig.setSiteSectionConfiguration(siteSection);

        VideoAssetConfiguration videoAsset =
                new VideoAssetConfiguration(videoAssetId, 0, this.maxAdDuration, 1, 1);
        adRequestConfig.setVideoAssetConfiguration(videoAsset);

        GigyaUser user = UserRepository.getInstance().getUser();

        // Targeting key-values and the visitor id are added only when a user is present. The
        // advertising id is added only when it is also non-empty.
        if (user != null) {
            adRequestConfig.addKeyValueConfiguration(new KeyValueConfiguration("g", user.getGender2()));
            adRequestConfig.addKeyValueConfiguration(new KeyValueConfiguration("a", Integer.toString(user.getAge2())));
            adRequestConfig.addKeyValueConfiguration(new KeyValueConfiguration("c", user.getCity2()));
            adRequestConfig.addKeyValueConfiguration(new KeyValueConfiguration("l", UserRepository.getInstance().isLoggedIn() ? "1" : "0"));

            String advertisingId = AdvertisingIdProvider.advertisingId;
            if (!TextUtils.isEmpty(advertisingId)) {
                KeyValueConfiguration androidIdKeyValue = new KeyValueConfiguration("_fw_did_google_advertising_id", advertisingId);
                adRequestConfig.addKeyValueConfiguration(androidIdKeyValue);
            }

            VisitorConfiguration visitorConfig = new VisitorConfiguration();
            visitorConfig.setCustomId(user.getHashedUid());
            adRequestConfig.setVisitorConfiguration(visitorConfig);
        }

        adRequestConfig.setRequestMode(requestMode);

        // The listener is registered before submitting so the completion event is caught. The
        // request is given a 30.0 timeout.
        adContext.addEventListener("requestComplete", this);
        adContext.submitRequestWithConfiguration(adRequestConfig, 30.0);
    }

    @Override
    public IAdContext getAdContext() {
        return adContext;
    }

    @Override
    public void run(IEvent event) {
        String eventName = event.getType();
        Logger.verbose(this.getClass().getName(), "dispatchEvent caught: " + eventName);

        // time position classes: 1 preroll, 2 midroll, 3 postroll
        if ("slotStarted".equals(eventName)) {
            int timePositionClass;
            // The slot is found by the customId in the event data and is dereferenced without a
            // null check.
            String currentSlotCustomId = (String) event.getData().get("customId");
            ISlot slot = adContext.getSlotByCustomId(currentSlotCustomId);
            timePositionClass = slot.getTimePositionClass();

            AdBreakListener.AdBreakKind breakType;
            // Time position class 1, and any class not listed, maps to PREROLL.
            switch (timePositionClass) {
                case 2:
                    breakType = AdBreakListener.AdBreakKind.MIDROLL;
                    break;
                case 3:
                    breakType = AdBreakListener.AdBreakKind.POSTROLL;
                    break;
                default:
                    breakType = AdBreakListener.AdBreakKind.PREROLL;
            }

            slot.setParameter("renderer.video.clickDetection", "false");
            // Starts the progress loop that AdRequestHandler keeps rescheduling.
            handler.sendEmptyMessage(1);

            // Reports the slot's total duration for every slot kind, then signals the start of the
            // break.
            adBreakListener.onMidrollReached(slot.getTotalDuration());
            adBreakListener.onAdBreakStart();
        } else if ("slotEnded".equals(eventName)) {
            // Clears the current ad before deciding what plays next.
            slots.stopCurrentAd();

            String currentSlotCustomId = (String) event.getData().get("customId");

            ISlot slot = adContext.getSlotByCustomId(currentSlotCustomId);
            // Stops the progress loop for the ended slot.
            handler.removeMessages(1);

            switch (slot.getTimePositionClass()) {
                case 3:
                    isAdPlaying();
                    break;

                case 2:
                    // If another scheduled midroll starts, the content stays paused; otherwise the
                    // content resumes.
                    if (!slots.playScheduledMidroll()) {
                        host.resumeContent();
                    } else {
                        host.pauseContent();
                    }
                    break;

                case 1:
                    checkAndPlay();
                    break;
            }
            adBreakListener.onAdBreakEnd();
        } else if ("defaultImpression".equals(eventName)) {
            IAdInstance ad = getInstanceFromEvent(event);
            if (ad != null) {
                List<String> clicks = ad.getEventCallbackURLs("defaultClick", "CLICK");
                if (clicks.size() > 0) {
                    adBreakListener.onAdError(clicks.get(0));
                }

                // Slate renditions are reported as bumper events and other ads as ad events, both
                // carrying the ad's duration.
                if (isSlate(ad)) {
                    BumperStartedEvent bumperStartedEvent = new BumperStartedEvent(ad.getDuration());
                    BusProvider.getBus().post(bumperStartedEvent);
                } else {
                    AdStartedEvent adStartedEvent = new AdStartedEvent(ad.getDuration());
                    BusProvider.getBus().post(adStartedEvent);
                }
            }
        } else if ("complete".equals(eventName)) {
            IAdInstance ad = getInstanceFromEvent(event);
            if (ad != null) {
                if (isSlate(ad)) {
                    BumperCompletedEvent bumperCompletedEvent = new BumperCompletedEvent();
                    BusProvider.getBus().post(bumperCompletedEvent);
                } else {
                    AdCompletedEvent adCompletedEvent = new AdCompletedEvent();
                    BusProvider.getBus().post(adCompletedEvent);
                }
            }

        } else if ("requestComplete".equals(eventName)) {
            // The flag is parsed from its string form, so both Boolean and String values work. A
            // missing value throws.
            boolean requestCompleteSuccess = Boolean.valueOf(event.getData().get("success").toString());
            if (!requestCompleteSuccess) {
                Logger.error("OnlineAdRequester", "failed to retrieve ads");
                if (host != null) host.onRequestFailed();
            } else {
                // schedule the returned temporal slots
                ArrayList<ISlot> scheduledAds = adContext.getTemporalSlots();
                // A new tracker and scheduler replace any earlier ones, both built from the stored
                // maxAdDuration and play-head time.
                schedule = new AdBreakTracker(maxAdDuration, contentTimeMs);
                slots = new AdSlotScheduler(scheduledAds, schedule, contentTimeMs);

                // The host receives the tracker before it is told the ads are ready.
                host.setAdBreakTracker(schedule);
                host.onAdsReady();

                // Slot and ad events are subscribed only after a successful request.
                adContext.addEventListener("slotStarted", this);
                adContext.addEventListener("slotEnded", this);
                adContext.addEventListener("defaultImpression", this);
                adContext.addEventListener("complete", this);
                adContext.addEventListener("defaultClick", this);
                adContext.addEventListener("_resume", this);
                adContext.addEventListener("_e_unknown", this);

                // start playing if available
                checkAndPlay();
            }
        } else if ("requestContentVideoPause".equals(eventName)
                || "requestContentVideoResume".equals(eventName)) {
            // ignore these events
        } else if ("_resume".equals(eventName)) {
            adBreakListener.onAdComplete();
        } else if ("_e_unknown".equals(eventName)) {
            Logger.errorWithThrowable("OnlineAdRequester", "Failed to connect to video ad url.", new IllegalStateException("Failed to connect to video ad url."));
        }
    }

    private static boolean isSlate(IAdInstance ad) {
        // Only a rendition whose base unit equals "slate", ignoring case, counts as a bumper.
        return ad != null && ad.getActiveCreativeRendition() != null && "slate".equalsIgnoreCase(ad.getActiveCreativeRendition().getBaseUnit());
    }

    private IAdInstance getInstanceFromEvent(IEvent event) {
        // adId must be an Integer. A missing value throws when it is unboxed.
        int adId = (Integer) event.getData().get("adId");
        return slots.getAdInstance(adId);
    }

    /**
     * Checks if a Preroll is available, then if it could be played
     */
    private boolean checkAndPlay() {
        // startAdBreak is called only when prerolls exist. endAdBreak is called whenever no
        // preroll starts, including when no break was started.
        if (slots.hasPrerolls()) {
            host.startAdBreak();
        }
        // play preroll when available
        if (!slots.playNextPreroll()) {
            host.endAdBreak();
            return false;
        }

        return true;
    }

    /**
     * Plays the next postroll, or ends the postrolls when none is left
     */
    @Override
    public boolean isAdPlaying() {
        if (!slots.playNextPostroll()) {
            // When no postroll is left, the host is told the postrolls are over and false is
            // returned.
            host.endPostrolls();
            return false;
        }
        return true;
    }

    @Override
    public boolean isPaused() {
        // True whenever the scheduler has a current ad, whether it is playing or paused.
        return slots != null && slots.hasCurrentAd();
    }

    @Override
    public boolean isPlayingAd() {
        return isPaused() && slots.isCurrentAdPlaying();
    }

    @Override
    public double getPosition() {
        return slots.getCurrentAdPosition();
    }

    @Override
    public boolean isReady() {
        // Toggles the current ad between playing and paused, and returns the resulting playing
        // state.
        return slots.togglePause();
    }

    /**
     * Plays a scheduled midroll when no ad is currently active
     */
    @Override
    public void onBufferedPosition(long positionMs) {
        if (slots != null) {
            // A midroll is tried only when no ad is current, and the content is paused only if one
            // starts.
            if (!slots.hasCurrentAd()) {
                if (slots.playScheduledMidroll()) {
                    host.pauseContent();
                }
            }
        }
    }

    /**
     * Adds a new slot
     */
    private static void addSlot(AdRequestConfiguration requestConfig, String name, String type, int timePosition, int cuePointSequence) {
        TemporalSlotConfiguration temporalSlotConfig = new TemporalSlotConfiguration(name, type, timePosition);
        // The slot is appended to the request's temporal slot list in call order.
        temporalSlotConfig.setCuePointSequence(cuePointSequence);
        requestConfig.getTemporalSlotConfigurations().add(temporalSlotConfig);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelRatio) {

    }

    @Override
    public void onPositionChanged(long positionMs) {

    }

    @Override
    public void onRangeChanged(long startPosition, long endPosition) {

    }

    @Override
    public void onError2(com.branovex.android.player.error.PlayerException error) {

    }

    @Override
    public void onStateChanged(PlayerController.State state) {

    }

    @Override
    public void onLivePosition(long positionMs) {

    }

    static final class AdRequestHandler extends WeakHandler<OnlineAdRequester> {

        AdRequestHandler(OnlineAdRequester handlerOwner) {
            super(handlerOwner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the owner is gone are dropped.
            if (!hasReferent()) return;
            switch (msg.what) {
                case 1:
                    OnlineAdRequester owner = getReferent();
                    if (owner.slots.hasCurrentAd()) {
                        // Passes position 0 to the scheduler's remaining-time calculation.
                        double remainingTime = owner.slots.getRemainingTime(0);
                        owner.adBreakListener.onAdProgress(remainingTime);
                        // Reschedules itself every 500 ms while an ad is current, and clears
                        // pending ticks otherwise.
                        this.sendEmptyMessageDelayed(1, 500L);
                    } else {
                        this.removeMessages(1);
                    }
                    break;
            }
        }
    }
}
