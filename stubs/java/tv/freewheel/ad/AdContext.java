// Stand-in for the FreeWheel ad SDK (tv.freewheel), which no registry serves: only the members
// that the project's code calls. A plain ad service: it answers a request with the slots the
// request asks for, one ad each, and plays them on the main loopers clock.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.extension.ExtensionManager;
import tv.freewheel.extension.IExtension;

/** One ad request and its slots; events are delivered on the main looper. */
final class AdContext implements IAdContext, IConstants {
    /** Length of each ad the stand-in places in a slot. */
    static final double AD_DURATION_SECONDS = 15.0;

    /**
     * Answers each ad request locally, unlike the FreeWheel SDK, which sends the request to the ad
     * server. Every requested temporal slot gets exactly one ad of AD_DURATION_SECONDS, and
     * "requestComplete" always reports success. Slots play on timers posted to the main-looper
     * handler, and events go to listeners on that thread.
     */
    final AdManager adManager;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final ArrayList<ISlot> temporalSlots = new ArrayList<>();
    private final List<IExtension> extensions = new ArrayList<>();
    Activity activity;
    ViewGroup videoDisplayBase;
    int activityState;
    int videoState;
    private int nextAdId = 1;

    AdContext(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public IConstants getConstants() {
        return this;
    }

    @Override
    public ISlot getSlotByCustomId(String customId) {
        for (ISlot slot : temporalSlots) {
            if (((Slot) slot).customId.equals(customId)) return slot;
        }
        return null;
    }

    @Override
    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    @Override
    public synchronized void removeEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list != null) list.remove(listener);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void registerVideoDisplayBase(ViewGroup base) {
        this.videoDisplayBase = base;
    }

    @Override
    public void setActivityState(int state) {
        this.activityState = state;
    }

    @Override
    public void setVideoState(int state) {
        this.videoState = state;
    }

    @Override
    public void loadExtension(String name) {
        IExtension extension = ExtensionManager.createExtension(name);
        if (extension != null) {
            extensions.add(extension);
            extension.init(this);
        }
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        temporalSlots.clear();
        for (TemporalSlotConfiguration slotConfig : configuration.getTemporalSlotConfigurations()) {
            Slot slot = new Slot(this, slotConfig.customId, timePositionClass(slotConfig.type), slotConfig.timePosition);
            slot.adInstances.add(new AdInstance(nextAdId++, AD_DURATION_SECONDS,
                    configuration.getServerUrl() + "click?adId=" + (nextAdId - 1)));
            temporalSlots.add(slot);
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("success", "true");
        dispatch("requestComplete", data);
    }

    private static int timePositionClass(String type) {
        if ("MIDROLL".equals(type)) return 2;
        if ("POSTROLL".equals(type)) return 3;
        return 1;
    }

    @Override
    public ArrayList<ISlot> getTemporalSlots() {
        return new ArrayList<>(temporalSlots);
    }

    @Override
    public void dispose() {
        for (IExtension extension : extensions) extension.stop();
        extensions.clear();
        for (ISlot slot : temporalSlots) ((Slot) slot).stop();
        synchronized (this) {
            listeners.clear();
        }
    }

    /** Delivers an event of the given type to its listeners, posted to the main looper. */
    void dispatch(final String type, final HashMap<String, Object> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<IEventListener> list;
                synchronized (AdContext.this) {
                    list = listeners.get(type);
                }
                if (list == null) return;
                IEvent event = new Event(type, data);
                for (IEventListener listener : list) listener.run(event);
            }
        });
    }

    private static final class Event implements IEvent {
        private final String type;
        private final HashMap<String, Object> data;

        Event(String type, HashMap<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public HashMap<String, Object> getData() {
            return data;
        }
    }

    @Override public String INFO_KEY_CUSTOM_ID() { return "customId"; }
    @Override public String INFO_KEY_AD_ID() { return "adId"; }
    @Override public String EVENT_SLOT_STARTED() { return "slotStarted"; }
    @Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }
    @Override public String EVENT_AD_IMPRESSION() { return "defaultImpression"; }
    @Override public String EVENT_AD_FIRST_QUARTILE() { return "firstQuartile"; }
    @Override public String EVENT_AD_MIDPOINT() { return "midPoint"; }
    @Override public String EVENT_AD_THIRD_QUARTILE() { return "thirdQuartile"; }
    @Override public String EVENT_AD_COMPLETE() { return "complete"; }
    @Override public String EVENT_AD_PAUSE() { return "_pause"; }
    @Override public String EVENT_AD_RESUME() { return "_resume"; }
    @Override public String EVENT_ERROR() { return "_e_unknown"; }
}
