/*
 * Bridges FreeWheel ad-context events to per-ad video trackers. init stores the context and maps
 * eight FreeWheel ad event names to tracker event types. It then registers one listener for slot
 * start and end, and another for every mapped ad event. stop unregisters those same listeners and
 * drops both maps, so init must run before any event and stop comes last. Trackers live in
 * adTrackers under "slotCustomId:adId" keys: slot start creates one for the slot's first ad,
 * playback events are translated and dispatched to the matching tracker, and slot end removes the
 * slot's keys. slotBase weakly holds the last seen slot view so that a changed view can be handed
 * to the tracker.
 */
package com.ixdenor.analytics.mobile.mlaan;

import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.extension.IExtension;

public final class FreeWheelTrackerManager implements IExtension {
    /**
     * Written to the log and passed to every tracker under the "fwVersion" key.
     */
    private static final String FW_VERSION = "6.19.0.0-dfa3591e-201711132227";
    /**
     * Keys are built as "%s:%d" with Locale.ROOT, e.g. slot "pre1" and ad 42 give "pre1:42"; the
     * same format is rebuilt in three places and must stay identical for lookups to find each
     * other's entries.
     */
    private HashMap<String, ReactiveVideoTracker> adTrackers;
    private IAdContext mContext;
    private IConstants mConstants;
    /**
     * Filled by init; its key set decides which ad events are routed to adEventListener, both when
     * adding and when removing listeners.
     */
    private HashMap<String, MoatAdEventType> eventTypeMap;
    /**
     * Held weakly so the manager does not keep the slot's view alive; get() returns null once the
     * view has been collected.
     */
    private WeakReference<ViewGroup> slotBase;
    private final IEventListener slotEventListener = new IEventListener() {
        public final void run(IEvent iEvent) {
            try {
                String type = iEvent.getType();
                String slotCustomId = (String) iEvent.getData().get(mConstants.INFO_KEY_CUSTOM_ID());
                ISlot slotById = mContext.getSlotByCustomId(slotCustomId);
                ArrayList adInstances = slotById.getAdInstances();
                if (type.equals(mConstants.EVENT_SLOT_STARTED())) {
                    LogHelper.log(Log.DEBUG, "FWTrackerManager", FreeWheelTrackerManager.this, "Received slot started event for slotId " + slotCustomId);
                    // Stored before createTracker runs, because createTracker passes
                    // slotBase.get() to trackVideoAd as the view to track.
                    slotBase = new WeakReference(slotById.getBase());
                    if (!adInstances.isEmpty()) {
                        // Only the first ad instance gets a tracker here; a later ad in the slot
                        // gets one when its impression arrives through adEventListener.
                        createTracker((IAdInstance) adInstances.get(0), slotCustomId);
                    }
                } else if (type.equals(mConstants.EVENT_SLOT_ENDED())) {
                    LogHelper.log(Log.DEBUG, "FWTrackerManager", FreeWheelTrackerManager.this, "Received slot ended event for slotId " + slotCustomId);
                    // Removes the key for every ad instance in the slot, whether or not a tracker
                    // was ever created; the removed trackers receive no call.
                    Iterator it = adInstances.iterator();
                    while (it.hasNext()) {
                        String trackerKey = String.format(Locale.ROOT, "%s:%d", new Object[]{slotCustomId, Integer.valueOf(((IAdInstance) it.next()).getAdId())});
                        if (adTrackers.get(trackerKey) != null) {
                            adTrackers.remove(trackerKey);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as an unknown slot id or a failed cast, is handed to
                // BridgeException instead of propagating back into the event dispatcher.
                BridgeException.handleException(e);
            }
        }
    };
    private final IEventListener adEventListener = new IEventListener() {
        public final void run(IEvent iEvent) {
            try {
                LogHelper.log(Log.DEBUG, "FWTrackerManager", FreeWheelTrackerManager.this, "Received playback event of type " + iEvent.getType());
                // Event types missing from eventTypeMap are only logged and otherwise ignored.
                MoatAdEventType moatAdEventType = eventTypeMap.get(iEvent.getType());
                if (moatAdEventType != null) {
                    LogHelper.log(Log.DEBUG, "FWTrackerManager", FreeWheelTrackerManager.this, "Mapped to Moat event of type " + moatAdEventType.toString());
                    AbstractMap data = iEvent.getData();
                    String slotCustomId = (String) data.get(mConstants.INFO_KEY_CUSTOM_ID());
                    // The cast expects the ad id in the event data to be an Integer; anything else
                    // throws and ends in the catch below.
                    int adId = ((Integer) data.get(mConstants.INFO_KEY_AD_ID())).intValue();
                    String trackerKey = String.format(Locale.ROOT, "%s:%d", new Object[]{slotCustomId, Integer.valueOf(adId)});
                    ReactiveVideoTracker reactiveVideoTracker = adTrackers.get(trackerKey);
                    if (reactiveVideoTracker != null) {
                        ViewGroup base = mContext.getSlotByCustomId(slotCustomId).getBase();
                        // Compared by reference: if the slot now has a different base view, the
                        // stored view and the tracker's target are both updated before the event
                        // is dispatched.
                        if (base != slotBase.get()) {
                            LogHelper.log(Log.DEBUG, "FWTrackerManager", FreeWheelTrackerManager.this, "View has changed. Updating to new view reference.");
                            slotBase = new WeakReference(base);
                            reactiveVideoTracker.changeTargetView(base);
                        }
                        LogHelper.log(Log.DEBUG, "FWTrackerManager", FreeWheelTrackerManager.this, String.format(Locale.ROOT, "Dispatching playback event to tracker for slotId %s / adId %d", new Object[]{slotCustomId, Integer.valueOf(adId)}));
                        reactiveVideoTracker.dispatchEvent(new MoatAdEvent(moatAdEventType, MoatAdEvent.DEFAULT_TRANSFORM));
                    } else if (moatAdEventType == MoatAdEventType.AD_EVT_START) {
                        createTracker((IAdInstance) data.get("adInstance"), slotCustomId);
                        reactiveVideoTracker = adTrackers.get(trackerKey);
                        if (reactiveVideoTracker != null) {
                            reactiveVideoTracker.dispatchEvent(new MoatAdEvent(moatAdEventType, MoatAdEvent.DEFAULT_TRANSFORM));
                        }
                    } else {
                        // Every other event for an ad without a tracker is dropped after this log
                        // line.
                        LogHelper.log(Log.DEBUG, "FWTrackerManager", FreeWheelTrackerManager.this, String.format(Locale.ROOT, "No tracker for slotId %s / adId %d", new Object[]{slotCustomId, Integer.valueOf(adId)}));
                    }
                }
            } catch (Exception e) {
                BridgeException.handleException(e);
            }
        }
    };

    public FreeWheelTrackerManager() {
    }

    @Override
    public final void init(IAdContext iAdContext) {
        LogHelper.log(Log.DEBUG, "FWTrackerManager", this, "Initializing with context " + iAdContext.toString());
        LogHelper.log(Log.DEBUG, "FWTrackerManager", this, "FreeWheel version is " + FW_VERSION);
        LogHelper.logSuccess("[SUCCESS] ", "Moat FreeWheel extension loaded");
        this.mContext = iAdContext;
        this.mConstants = iAdContext.getConstants();
        // Fresh maps on each init, so trackers from any earlier run are discarded.
        this.adTrackers = new HashMap();
        this.eventTypeMap = new HashMap();
        this.eventTypeMap.put(this.mConstants.EVENT_AD_IMPRESSION(), MoatAdEventType.AD_EVT_START);
        this.eventTypeMap.put(this.mConstants.EVENT_AD_FIRST_QUARTILE(), MoatAdEventType.AD_EVT_FIRST_QUARTILE);
        this.eventTypeMap.put(this.mConstants.EVENT_AD_MIDPOINT(), MoatAdEventType.AD_EVT_MID_POINT);
        this.eventTypeMap.put(this.mConstants.EVENT_AD_THIRD_QUARTILE(), MoatAdEventType.AD_EVT_THIRD_QUARTILE);
        this.eventTypeMap.put(this.mConstants.EVENT_AD_COMPLETE(), MoatAdEventType.AD_EVT_COMPLETE);
        this.eventTypeMap.put(this.mConstants.EVENT_AD_PAUSE(), MoatAdEventType.AD_EVT_PAUSED);
        this.eventTypeMap.put(this.mConstants.EVENT_AD_RESUME(), MoatAdEventType.AD_EVT_PLAYING);
        // Ad errors reach the tracker as AD_EVT_STOPPED.
        this.eventTypeMap.put(this.mConstants.EVENT_ERROR(), MoatAdEventType.AD_EVT_STOPPED);
        LogHelper.log(Log.DEBUG, "FWTrackerManager", this, "Setting listeners for FW slot events");
        this.mContext.addEventListener(this.mConstants.EVENT_SLOT_STARTED(), this.slotEventListener);
        this.mContext.addEventListener(this.mConstants.EVENT_SLOT_ENDED(), this.slotEventListener);
        // Must follow the map fill, since it registers one listener per map key.
        addAdEventListeners();
    }

    @Override
    public final void stop() {
        LogHelper.log(Log.DEBUG, "FWTrackerManager", this, "Stopping");
        LogHelper.log(Log.DEBUG, "FWTrackerManager", this, "Un-setting FW slot event listeners");
        this.mContext.removeEventListener(this.mConstants.EVENT_SLOT_STARTED(), this.slotEventListener);
        this.mContext.removeEventListener(this.mConstants.EVENT_SLOT_ENDED(), this.slotEventListener);
        LogHelper.log(Log.DEBUG, "FWTrackerManager", this, "Un-setting FW ad event listeners");
        // Iterates the same key set init registered, so it has to run before eventTypeMap is
        // nulled below.
        for (String eventType : this.eventTypeMap.keySet()) {
            this.mContext.removeEventListener(eventType, this.adEventListener);
        }
        // Trackers are dropped here without any call on them.
        this.adTrackers = null;
        this.eventTypeMap = null;
    }

    private void addAdEventListeners() {
        LogHelper.log(Log.DEBUG, "FWTrackerManager", this, "Setting listeners for FW ad events");
        for (String eventType : this.eventTypeMap.keySet()) {
            this.mContext.addEventListener(eventType, this.adEventListener);
        }
    }

    /**
     * Builds and registers a tracker for one ad, but only when SdkState reports ENABLED; otherwise
     * it just logs and adTrackers is left unchanged.
     */
    private void createTracker(IAdInstance iAdInstance, String slotCustomId) {
        if (SdkState.getInstance().status == SdkState.SdkStatus.ENABLED) {
            LogHelper.log(Log.DEBUG, "FWTrackerManager", this, String.format("Creating tracker for ad %s", new Object[]{Integer.valueOf(iAdInstance.getAdId())}));
            int adId = iAdInstance.getAdId();
            String trackerKey = String.format(Locale.ROOT, "%s:%d", new Object[]{slotCustomId, Integer.valueOf(adId)});
            ReactiveVideoTracker partnerVideoTracker = new PartnerVideoTracker("YOUR_PARTNER_CODE");
            this.adTrackers.put(trackerKey, partnerVideoTracker);
            // The "moat" ad parameter is read as a semicolon-separated field list. Its field count
            // picks one of the three branches below.
            String moatParameter = (String) iAdInstance.getParameter("moat");
            String[] split = moatParameter != null ? moatParameter.split(";") : new String[0];
            AbstractMap<String, String> hashMap = new HashMap<>();
            // With nine or more fields, "a;b;c;d;e;f;g;h;i" gives zMoatFWNID=a, level1..4=b..e,
            // zMoatSEID=f, zMoatASID=g, slicer1=h and slicer2=i; fields past the ninth are
            // ignored.
            if (split.length >= 9) {
                hashMap.put("level1", split[1]);
                hashMap.put("level2", split[2]);
                hashMap.put("level3", split[3]);
                hashMap.put("level4", split[4]);
                hashMap.put("slicer1", split[7]);
                hashMap.put("slicer2", split[8]);
                hashMap.put("zMoatFWNID", split[0]);
                hashMap.put("zMoatSEID", split[5]);
                hashMap.put("zMoatASID", split[6]);
                hashMap.put("moatParam", moatParameter);
                hashMap.put("method", "creativeXML");
            } else if (split.length >= 7) {
                hashMap.put("level1", split[1]);
                hashMap.put("level2", split[2]);
                hashMap.put("level3", split[3]);
                hashMap.put("level4", split[4]);
                hashMap.put("slicer1", split[5]);
                hashMap.put("slicer2", split[6]);
                hashMap.put("zMoatFWNID", split[0]);
                hashMap.put("moatParam", moatParameter);
                hashMap.put("method", "creativeXML");
            } else {
                hashMap.put("level1", "-");
                hashMap.put("level2", "-");
                hashMap.put("level3", "-");
                hashMap.put("level4", "-");
                hashMap.put("slicer1", "-");
                hashMap.put("slicer2", "-");
                hashMap.put("zMoatFWNID", "-");
                hashMap.put("moatParam", "-");
                hashMap.put("method", "-");
            }
            hashMap.put("fwVersion", FW_VERSION);
            // Duration goes from seconds to truncated milliseconds, e.g. 15.5 gives 15500 and
            // 30.0004 gives 30000; the view is the last slot base stored by the slot or ad
            // listener.
            partnerVideoTracker.trackVideoAd(hashMap, Double.valueOf(iAdInstance.getDuration() * 1000.0d).intValue(), this.slotBase.get());
            return;
        }
        LogHelper.log(Log.DEBUG, "FWTrackerManager", this, String.format("Moat Analytics is off, can't create tracker for ad %s", new Object[]{Integer.valueOf(iAdInstance.getAdId())}));
    }
}
