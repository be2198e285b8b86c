/*
 * Sorts FreeWheel slots into preroll, midroll and postroll queues relative to the content
 * position, then plays one slot at a time. It posts SlotStartedEvent on the bus as each slot
 * begins and SlotCompletedEvent when it is stopped. Midrolls are keyed by their time position, and
 * those keys, sorted, become the AdBreakTracker's cue points; playScheduledMidroll plays whichever
 * cue the tracker selects. currentSlot, started and midrollTime describe the slot in progress, and
 * stopCurrentAd resets all three.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.advertising.interfaces.AdBreakPlayer;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.database.offline_ads.models.OfflineAd;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotCompletedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.player.SlotStartedEvent;
import mobi.zennotix.android.medialaan.stievie.tracking.events.ads.FreeWheelSlotTiming;
import mobi.zennotix.android.medialaan.stievie.tracking.TrackingListener;

import tv.freewheel.ad.interfaces.IAdInstance;
import tv.freewheel.ad.interfaces.ISlot;

public final class AdSlotScheduler implements AdBreakPlayer {

    private final List<ISlot> prerolls = new ArrayList<>();
    private final List<ISlot> postrolls = new ArrayList<>();
    /**
     * Keyed by time position; a later slot with the same time replaces the earlier one.
     */
    private final Map<Double, ISlot> midrolls = new LinkedHashMap<>();
    private ISlot currentSlot;
    /**
     * Set only when a midroll starts, and reset to 0 by stopCurrentAd.
     */
    private double midrollTime;
    /**
     * True while the current slot plays, false once it is paused or stopped.
     */
    private boolean started = false;
    private AdBreakTracker adBreakTracker;

    /**
     * Leaves every queue empty and adBreakTracker null, so playMidroll always returns false.
     */
    public AdSlotScheduler() {
    }

    public AdSlotScheduler(List<ISlot> slots, AdBreakTracker adBreakTracker, long contentPosition) {
        for (ISlot slot : slots) {
            // Null slots and slots without ad instances are skipped.
            if (null == slot || CollectionUtils.isEmpty(slot.getAdInstances())) {
                continue;
            }

            // time position class: 1 = preroll, 2 = midroll, 3 = postroll
            switch (slot.getTimePositionClass()) {
                case 1:
                    // Prerolls are kept only when content starts at or below 1 ms; resuming at
                    // 60000 ms drops them.
                    if (contentPosition <= 1) {
                        prerolls.add(slot);
                        Logger.info("Slots", "preroll added");
                    }
                    break;

                case 3:
                    postrolls.add(slot);
                    Logger.info("Slots", "postroll added");
                    break;

                case 2:
                    // Time positions are in seconds and the content position in milliseconds: a
                    // midroll at 300 s is kept for content at 120000 ms (300000 > 120000) but
                    // dropped at 300000 ms or later.
                    if (slot.getTimePosition() * 1000 > contentPosition) {
                        midrolls.put(slot.getTimePosition(), slot);
                        Logger.info("Slots", "midroll added at " + slot.getTimePosition());
                    }
                default:
                    break;
            }
        }

        this.adBreakTracker = adBreakTracker;

        List<Double> cues = new ArrayList<>();
        cues.addAll(midrolls.keySet());
        // Sorting is needed because the map keeps slot order: midrolls at 600 and 300 give cues
        // [300.0, 600.0].
        Collections.sort(cues);
        // The tracker must be non-null with this constructor.
        this.adBreakTracker.setCuePositions(cues);
    }

    @Override
    public boolean hasPrerolls() {
        return null != prerolls && !prerolls.isEmpty();
    }

    @Override
    public boolean playNextPreroll() {
        // Taking from the head plays prerolls once each, in the order received.
        ISlot slot = !CollectionUtils.isEmpty(prerolls) ? prerolls.remove(0) : null;
        if (null != slot) {
            slot.play();
            SlotStartedEvent slotEvent = new SlotStartedEvent(TrackingListener.AdPosition.PREROLL,
                    new FreeWheelSlotTiming(slot));
            BusProvider.getBus().post(slotEvent);
            started = true;
            currentSlot = slot;
            return true;
        }

        return false;
    }

    @Override
    public boolean playScheduledMidroll() {
        ISlot slot = null;
        // The tracker decides whether a cue is due, and which one.
        if (adBreakTracker != null && adBreakTracker.isAdAvailable()) {
            double time = adBreakTracker.getSelectedCueValue();

            // Exact key lookup: the selected cue value must equal a slot's time position.
            slot = midrolls.get(time);
        }
        if (null != slot) {
            slot.play();
            SlotStartedEvent slotEvent = new SlotStartedEvent(TrackingListener.AdPosition.MIDROLL,
                    new FreeWheelSlotTiming(slot));
            BusProvider.getBus().post(slotEvent);
            started = true;
            currentSlot = slot;
            midrollTime = currentSlot.getTimePosition();

            // Removing the cue keeps the tracker from selecting this break again.
            this.adBreakTracker.removeCue(this.midrollTime);
            return true;
        }
        return false;
    }

    @Override
    public boolean playNextPostroll() {
        ISlot slot = !CollectionUtils.isEmpty(postrolls) ? postrolls.remove(0) : null;
        if (null != slot) {
            slot.play();
            SlotStartedEvent slotEvent = new SlotStartedEvent(TrackingListener.AdPosition.POSTROLL,
                    new FreeWheelSlotTiming(slot));
            BusProvider.getBus().post(slotEvent);
            started = true;
            currentSlot = slot;
            return true;
        }

        return false;
    }

    @Override
    public double getCurrentAdPosition() {
        // During a midroll at 300 this returns 300; otherwise it returns 0.
        if (currentSlot != null && midrollTime > 0) {
            return midrollTime;
        }
        return 0;
    }

    @Override
    public boolean hasCurrentAd() {
        return null != currentSlot;
    }

    @Override
    public boolean isCurrentAdPlaying() {
        return hasCurrentAd() && started;
    }

    @Override
    public void stopCurrentAd() {
        if (currentSlot != null) {
            SlotCompletedEvent evt = new SlotCompletedEvent();
            BusProvider.getBus().post(evt);

            // midroll
            if (currentSlot.getTimePositionClass() == 2) {
                this.adBreakTracker.removeCue(midrollTime);
            }
        }
        currentSlot = null;
        midrollTime = 0;
        started = false;
    }

    @Override
    public double getRemainingTime(long contentPosition) {
        if (null == currentSlot) {
            return 0;
        }

        // A slot of 30 with the playhead at 12 leaves 18.
        return currentSlot.getTotalDuration() - currentSlot.getPlayheadTime();
    }

    @Override
    public double getCurrentAdDuration() {
        return 0;
    }

    @Override
    public IAdInstance getAdInstance(int adId) {
        if (null == currentSlot) {
            return null;
        }

        // Linear search of the current slot's instances; returns null if none has the id.
        for (IAdInstance instance : currentSlot.getAdInstances()) {
            if (instance.getAdId() == adId) {
                return instance;
            }
        }

        return null;
    }

    @Override
    public boolean playMidrollAt(double absoluteMillis) {
        return false;
    }

    @Override
    public OfflineAd releaseCurrentAd() {
        return null;
    }

    @Override
    public boolean togglePause() {
        // Flips between pause and resume and returns the new playing state. With no current slot
        // it returns false, since started is only true alongside a slot.
        if (null != currentSlot) {
            if (started) {
                currentSlot.pause();
                started = false;
            } else {
                currentSlot.resume();
                started = true;
            }
        }

        return started;
    }
}
