/*
 * Connects native trackers to scripts running in a WebView. On construction it checks that the
 * WebView exists and has JavaScript on, builds a JSON description of the device wrapped in a
 * script, registers two local broadcast receivers and registers itself with TrackerRegistry. Until
 * shutdown sets the closed flag, error and event scripts are cached in pendingScripts and
 * dispatched events wait in eventQueue. After that, shutdown runs the cache in order and
 * flushMessages sends queued events in one size-limited batch. The destroy method is reached from
 * stopTracking, the browser-request receiver or finalize, and sets isDestroyed so that
 * executeScript does nothing afterward.
 */
package com.ixdenor.analytics.mobile.mlaan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Bridge between the native trackers and the JavaScript running inside a WebView.
 * Scripts are cached until the bridge is marked as loaded, and queued events are
 * flushed to the page in batches.
 */
final class WebViewBridge {
    /**
     * Multiplied by each character's index in decode, and the product is mixed into every decoded
     * character.
     */
    private static long stringKey = -3790399935529217360L;
    private static char[] stringData = {};
    /**
     * Holds serialized event JSON that dispatchEvent queues until flushMessages sends part of it
     * and clears the rest.
     */
    private final LinkedList<String> eventQueue;
    /**
     * Holds scripts from reportError and reportEvent while closed is false; cacheScript trims it
     * and shutdown runs it once.
     */
    private final List<String> pendingScripts;
    private final BroadcastReceiver timerReceiver;
    /**
     * The weak keys let a tracker that is no longer referenced elsewhere drop out; only the keys
     * are read, and each value is stored as the empty string.
     */
    private final Map<Tracker, String> trackers;
    /**
     * Start of the 30-second window in which the timer receiver keeps resending deviceInfo.
     */
    private final long createdAt;
    private final BroadcastReceiver browserRequestReceiver;
    private final String deviceInfo;
    /**
     * Every use calls get() again and treats null as a WebView that is gone.
     */
    private final WeakReference<WebView> webViewRef;
    private final int trackerMode;
    int pendingCount;
    /**
     * Makes sure the first-run message in registerReceivers is logged only once per bridge.
     */
    private boolean installLogged;
    /**
     * Set once the WebView has reported a URL; after that, a null URL makes the browser-request
     * receiver destroy the bridge.
     */
    private boolean urlLoaded;
    /**
     * Set only by the first shutdown call, through compareAndSet; while it is false, scripts are
     * cached and events are queued rather than run.
     */
    private final AtomicBoolean closed;
    boolean ready;
    boolean isLoading;
    /**
     * Once true, executeScript, dispatchEvent and stopTracking all return without touching the
     * WebView.
     */
    private boolean isDestroyed;

    /** Tracker modes passed to the constructor. */
    static final class Mode {
        private static final int[] modeValues;

        public static final int MODE_WEB = 1;
        public static final int MODE_NATIVE = 3;

        /**
         * In stopTracking, this mode removes only the stopped tracker, while any other mode
         * destroys the whole bridge.
         */
        public static final int MODE_HYBRID = 2;

        protected Mode() {
        }

        static {
            modeValues = new int[]{1, 2, 3};
        }

        public static int[] values() {
            // Returns a copy so that callers cannot change the shared array.
            return (int[]) modeValues.clone();
        }
    }

    /**
     * Throws BridgeException from ensureWebViewReady if the WebView is gone or has JavaScript
     * disabled; this happens before either receiver is registered, so a failed bridge leaves no
     * listeners behind.
     */
    WebViewBridge(WebView webView, int schedulerMode) throws BridgeException {
        this.createdAt = System.currentTimeMillis();
        this.eventQueue = new LinkedList<>();
        this.pendingScripts = new ArrayList<>();
        this.closed = new AtomicBoolean(false);
        this.ready = false;
        this.isLoading = false;
        this.pendingCount = 0;
        this.isDestroyed = false;
        this.installLogged = false;
        this.urlLoaded = false;
        // On each timer broadcast, registerReceivers runs the deviceInfo script again.
        this.timerReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                try {
                    WebViewBridge.this.registerReceivers();
                } catch (Exception e) {
                    BridgeException.report(e);
                }
                // Once more than 30000 ms have passed since construction, this receiver
                // unregisters itself, which ends the repeats; for example, a broadcast at 30001 ms
                // still sends once and then unregisters.
                if (!(System.currentTimeMillis() - WebViewBridge.this.createdAt <= 30000)) {
                    WebViewBridge.this.unregisterReceivers();
                }
            }
        };
        // Re-sends the start script and the tracker script for each active tracker, and tears the
        // bridge down when its WebView or page has gone away.
        this.browserRequestReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                try {
                    try {
                        // A stopped SDK ignores the broadcast but leaves the bridge intact.
                        if (SdkState.getInstance().status == SdkState.SdkStatus.STOPPED) {
                            return;
                        }
                        if (WebViewBridge.this.isDestroyed) {
                            LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), WebViewBridge.this, decode('\0', 2829, 35).intern());
                            return;
                        }
                        // A vanished WebView, or one whose page was unloaded after loading, ends the bridge.
                        if (WebViewBridge.this.webViewRef.get() == null
                                || (WebViewBridge.this.urlLoaded && WebViewBridge.this.webViewRef.get().getUrl() == null)) {
                            LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), WebViewBridge.this,
                                    decode('\u48ec', 2864, 19).intern()
                                    + (WebViewBridge.this.webViewRef.get() == null ? "" : decode('\0', 2883, 17).intern())
                                    + decode('\u69e1', 2900, 24).intern());
                            WebViewBridge.this.destroy();
                            return;
                        }

                        // Recorded here so that a later broadcast can tell a page that was
                        // unloaded from one that has not loaded yet.
                        if (WebViewBridge.this.webViewRef.get().getUrl() != null) {
                            WebViewBridge.this.urlLoaded = true;
                        }

                        // Iterates over a copy, because stopTracking removes entries from trackers
                        // during the loop.
                        Iterator<Map.Entry<Tracker, String>> iterator = new HashMap<>(WebViewBridge.this.trackers).entrySet().iterator();

                        while (iterator.hasNext()) {
                            Tracker tracker = iterator.next().getKey();
                            if (tracker == null || tracker.getMetadata() == null) {
                                LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), WebViewBridge.this, decode('\uaa65', 2924, 22).intern());
                                // A non-null tracker without metadata that is already marked
                                // stopped is not stopped again and goes on to the isActive check.
                                if (tracker == null || !tracker.stopped) {
                                    WebViewBridge.this.stopTracking(tracker);
                                    continue;
                                }
                            }

                            if (!tracker.isActive()) {
                                continue;
                            }

                            // The start script is sent here only before shutdown; after shutdown,
                            // shutdown itself has already sent it.
                            if (!WebViewBridge.this.closed.get()) {
                                WebViewBridge.this.executeScript(String.format(decode('\0', 2443, 67).intern(), tracker.name));
                            }

                            String regScript = tracker.getScript();
                            String regScriptWrapper = String.format(decode('\u34c1', 2946, 65).intern(), regScript);
                            if (Build.VERSION.SDK_INT >= 19) {
                                // ScriptCallback receives the result of the registration script;
                                // older APIs use loadUrl and get no result.
                                WebViewBridge.this.webViewRef.get().evaluateJavascript(regScriptWrapper, new ScriptCallback(WebViewBridge.this));
                            } else {
                                WebViewBridge.this.webViewRef.get().loadUrl(regScriptWrapper);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while handling the broadcast, including a BridgeException
                        // from stopTracking, destroys the whole bridge.
                        BridgeException.report(e);
                        WebViewBridge.this.destroy();
                    }
                } catch (Exception e) {
                    BridgeException.report(e);
                }
            }

        };
        this.webViewRef = new WeakReference<>(webView);
        this.trackers = new WeakHashMap<>();
        this.trackerMode = schedulerMode;

        String bridgeJSON;
        try {
            String deviceLimitTracking;
            String deviceTrackingEnabled;
            String moatEnabled;
            DeviceUtils.DeviceIds deviceIds = DeviceUtils.getDeviceIds();
            DeviceUtils.AdInfo adInfo = DeviceUtils.getAdInfo();
            HashMap<String, String> dataMap = new HashMap<>();
            String advertisingId = deviceIds.getAdvertisingId();
            String androidId = deviceIds.getAndroidId();
            String serialNumber = deviceIds.getSerialNumber();
            String sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
            String userAgent = DeviceUtils.getUserAgent();
            // MODE_WEB picks one of the two one-character values and any other mode picks the
            // other; the two ad-info flags below use the same pair in the opposite order to the
            // enabled flag.
            String deviceLimitChecking = this.trackerMode == Mode.MODE_WEB ? decode('\u3380', 3193, 1).intern() : decode('\ue65c', 3194, 1).intern();
            deviceLimitTracking = adInfo.limitAdTracking ? decode('\ue65c', 3194, 1).intern() : decode('\u3380', 3193, 1).intern();
            deviceTrackingEnabled = adInfo.trackingEnabled ? decode('\ue65c', 3194, 1).intern() : decode('\u3380', 3193, 1).intern();
            moatEnabled = ((MoatAnalyticsImpl) MoatAnalytics.getInstance()).isEnabled() ? decode('\u3380', 3193, 1).intern() : decode('\ue65c', 3194, 1).intern();

            dataMap.put(decode('\0', 3195, 11).intern(), decode('\0', 3143, 40).intern());
            dataMap.put(decode('\uc04f', 3206, 7).intern(), advertisingId);
            dataMap.put(decode('\ua9a6', 3213, 9).intern(), decode('\0', 3183, 5).intern());
            dataMap.put(decode('\0', 3222, 7).intern(), decode('\0', 3188, 5).intern());
            dataMap.put(decode('\0', 3229, 8).intern(), sdkVersion);
            dataMap.put(decode('\0', 3237, 8).intern(), deviceLimitChecking);
            dataMap.put(decode('\0', 3245, 5).intern(), androidId);
            dataMap.put(decode('\u527d', 3250, 6).intern(), serialNumber);
            dataMap.put(decode('\ud589', 3256, 7).intern(), adInfo.adId);
            dataMap.put(decode('\ubbe8', 3263, 3).intern(), adInfo.vendorId);
            dataMap.put(decode('\ud21a', 3266, 5).intern(), String.valueOf(adInfo.adStatus));
            dataMap.put(decode('\0', 3271, 7).intern(), Build.FINGERPRINT);
            dataMap.put(decode('\u6f90', 3278, 10).intern(), Build.MODEL);
            dataMap.put(decode('\ue0b2', 3288, 8).intern(), Build.MANUFACTURER);
            dataMap.put(decode('\u4f4a', 3296, 10).intern(), Build.BRAND);
            dataMap.put(decode('\0', 3306, 12).intern(), Build.PRODUCT);
            dataMap.put(decode('\0', 3318, 9).intern(), Build.TAGS);
            dataMap.put(decode('\0', 3327, 2).intern(), deviceTrackingEnabled);
            dataMap.put(decode('\0', 3329, 2).intern(), deviceLimitTracking);
            dataMap.put(decode('\uaefa', 3331, 15).intern(), moatEnabled);
            // A null user agent leaves the key out of the JSON rather than writing a null value.
            if (!(userAgent == null)) {
                dataMap.put(decode('\ufbda', 3346, 4).intern(), userAgent);
            }

            bridgeJSON = new JSONObject(dataMap).toString();
        } catch (Exception e) {
            // Any failure while gathering device data falls back to a fixed two-character string,
            // so deviceInfo is always built.
            bridgeJSON = decode('\u128b', 3350, 2).intern();
        }
        // Wraps the JSON in a script template once; registerReceivers sends this same string on
        // every run.
        this.deviceInfo = String.format(decode('\ubc44', 0, 2151).intern(), bridgeJSON);
        this.ensureWebViewReady(decode('\0', 2151, 10).intern());

        android.content.IntentFilter timerFilter = new android.content.IntentFilter(decode('\0', 2161, 15).intern());
        android.content.IntentFilter browserRequestFilter = new android.content.IntentFilter(decode('\u3979', 2176, 16).intern());
        LocalBroadcastManager.getInstance(DeviceUtils.getContext()).registerReceiver(this.timerReceiver, timerFilter);
        LocalBroadcastManager.getInstance(DeviceUtils.getContext()).registerReceiver(this.browserRequestReceiver, browserRequestFilter);
        // Sends deviceInfo at once rather than waiting for the first timer broadcast.
        this.registerReceivers();
        TrackerRegistry.getInstance().register(DeviceUtils.getContext(), this);
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\0', 2208, 31).intern());
    }

    final void addTracker(Tracker tracker_obj) {
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\u08d8', 2239, 14).intern() + tracker_obj.name);
        // Only registers the tracker here; its script is sent by the browser-request receiver or
        // by startTracking.
        this.trackers.put(tracker_obj, "");
    }

    final void reportError(String message) {
        String str = String.format(decode('\0', 2253, 65).intern(), message);
        // Before shutdown the script is cached; after it, the script runs at once.
        if (!this.closed.get()) {
            this.cacheScript(str);
            return;
        }

        this.executeScript(str);

    }

    final void reportEvent(String event) {
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\0', 2318, 25).intern() + event);
        String str = String.format(decode('\ua0ba', 2343, 65).intern(), event);
        // Runs the script at once after shutdown; before it, the script is cached.
        if (this.closed.get()) {
            this.executeScript(str);
            return;
        }

        this.cacheScript(str);

    }

    /**
     * Runs once: the first call unregisters the timer and registry and replays cached scripts in
     * their original order. Every call, including later ones, then sends the start script for each
     * active tracker.
     */
    final void shutdown() {
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\u2852', 2408, 12).intern());
        if (closed.compareAndSet(false, true)) {
            LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\u69d0', 2420, 23).intern());
            this.unregisterReceivers();
            Iterator<String> iterator = this.pendingScripts.iterator();

            while(iterator.hasNext()) {
                String script = iterator.next();
                this.executeScript(script);

            }

            this.pendingScripts.clear();
        }

        // Iterates over the live map, so nothing called in this loop may add or remove trackers.
        Iterator<Map.Entry<Tracker, String>> iterator1 = this.trackers.entrySet().iterator();

        while(iterator1.hasNext()) {
            Tracker tracker = iterator1.next().getKey();
            if(tracker.isActive()) {
                this.executeScript(String.format(decode('\0', 2443, 67).intern(), tracker.name));
            }
        }

    }

    /**
     * Throws before sending anything if the WebView is gone or has JavaScript disabled.
     */
    final void startTracking(Tracker tracker) throws BridgeException {
        this.ensureWebViewReady(decode('\0', 2510, 13).intern());
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\uad21', 2523, 28).intern() + tracker.name);
        String startTrack = String.format(decode('\0', 2443, 67).intern(), tracker.name);
        this.executeScript(startTrack);
        TrackerRegistry.getInstance().startTracking(DeviceUtils.getContext(), tracker);

    }

    /**
     * Cleanup still happens when the WebView check fails; that exception is held and rethrown only
     * after the tracker is removed.
     */
    final void stopTracking(Tracker tracker) throws BridgeException {
        BridgeException bridgeException = null;
        if (!this.isDestroyed) {
            try {
                this.ensureWebViewReady(decode('\0', 2551, 12).intern());
                try {
                    LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\0', 2563, 26).intern() + tracker.name);
                    String stopStracking = String.format(decode('\u02be', 2589, 67).intern(), tracker.name);
                    this.executeScript(stopStracking);
                } catch (Exception e) {
                    LogHelper.log(decode('\u80f2', 2192, 16).intern(), this, decode('\0', 2656, 25).intern(), e);
                }

            } catch (BridgeException e) {
                bridgeException = e;
            }

            // In any mode other than MODE_HYBRID, one stopped tracker ends the whole bridge,
            // including the browser-request receiver.
            if (this.trackerMode != Mode.MODE_HYBRID) {
                this.destroy();
            } else {
                this.unregisterTracker(tracker);
            }

            this.trackers.remove(tracker);
        }

        // A destroyed bridge skips all of the above and never throws.
        if (bridgeException != null) {
            throw bridgeException;
        }
    }

    /**
     * Despite its name, this method sends deviceInfo to the page; it does nothing while the SDK is
     * stopped and logs failures instead of throwing.
     */
    private void registerReceivers() {
        SdkState sdkState = SdkState.getInstance();
        try {
            if (sdkState.status == SdkState.SdkStatus.STOPPED) {
                return;
            }

            if (!this.installLogged) {
                LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\u3220', 2681, 70).intern());

                this.installLogged = true;
            }

            this.executeScript(this.deviceInfo);
            return;
        } catch (Exception e) {
            LogHelper.log(decode('\u80f2', 2192, 16).intern(), this, decode('\u6458', 2751, 78).intern(), e);
        }
    }

    /**
     * Returns true only when the WebView exists with JavaScript enabled; otherwise it logs
     * calledFrom and throws, so this method never returns false.
     */
    private boolean ensureWebViewReady(String calledFrom) throws BridgeException {
        WebView webView = this.webViewRef.get();
        if (webView == null) {
            LogHelper.log(6, decode('\u80f2', 2192, 16).intern(), this, decode('\0', 3011, 23).intern() + calledFrom);
            throw new BridgeException(decode('\uf98e', 3034, 15).intern());
        } else if (webView.getSettings().getJavaScriptEnabled()) {
            return true;
        } else {
            LogHelper.log(6, decode('\u80f2', 2192, 16).intern(), this, decode('\ueaa2', 3049, 54).intern() + calledFrom);
            throw new BridgeException(decode('\0', 3103, 40).intern());

        }
    }

    final void flushMessages(String batch1) {
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\0', 3352, 18).intern());
        // Trims a long queue, keeping the first ten events. For example, with 450 events: ten are
        // set aside, leaving 440; 440/200 gives 2, so 202 are dropped, leaving 238; the ten are
        // put back, giving 248.
        if (this.eventQueue.size() >= 200) {
            // Keep the first ten events, drop the next block of old ones, then put the first ten back.
            LinkedList<String> headEvents = new LinkedList<>();

            int i;
            for(i = 0; i < 10; ++i) {
                // addFirst reverses the ten events here, and the addFirst loop below reverses them
                // again, so their original order is restored.
                headEvents.addFirst(this.eventQueue.removeFirst());
            }

            int dropCount = Math.min(this.eventQueue.size() / 200, 10);
            dropCount = 200 + dropCount;
            // Capped at the remaining size; with exactly 200 events, all 190 after the first ten
            // are dropped and only those ten remain.
            dropCount = Math.min(dropCount, this.eventQueue.size());

            i = 0;
            while(i < dropCount) {
                this.eventQueue.removeFirst();
                ++i;
            }
            Iterator<String> iterator = headEvents.iterator();
            while(iterator.hasNext()) {
                this.eventQueue.addFirst(iterator.next());
            }
        }


        if (!this.eventQueue.isEmpty()) {
            String format = decode('\0', 3370, 32).intern();
            StringBuilder builder = new StringBuilder();
            String separator = "";
            // Because count starts at 1 and the loop stops at 200, one batch holds at most 199
            // events.
            int count = 1;
            while (!this.eventQueue.isEmpty()) {
                if (count >= 200) {
                    break;
                }
                count++;
                String next = this.eventQueue.removeFirst();
                // The event has already been removed, so the one that would push the text past
                // 2000 characters is lost; the check counts the text so far but not the separator
                // about to be added.
                if (builder.length() + next.length() > 2000) {
                    break;
                }
                builder.append(separator);
                builder.append(next);
                separator = decode('\0', 3402, 1).intern();
            }
            executeScript(String.format(format, batch1, builder.toString()));
        }
        // Whatever did not fit in the batch is discarded, not kept for the next flush.
        this.eventQueue.clear();
    }

    final void dispatchEvent(String eventkey, JSONObject eventData) {
        if(this.isDestroyed) {
            LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\u36fc', 3403, 34).intern());
            return;
        } else {
            String str = eventData.toString();
            // A queued event keeps only its JSON; its eventkey is dropped, and flushMessages later
            // sends it under the batch key it is given.
            if (!this.closed.get() || this.webViewRef.get() == null)
                this.eventQueue.add(str);
            else
                this.executeScript(String.format(decode('\0', 3437, 32).intern(), eventkey, str));
        }
    }

    private void cacheScript(String script) {
        // At 50 or more cached scripts, the oldest 25 are dropped before adding, so 50 becomes 25
        // and then 26.
        if (pendingScripts.size() >= 50)
            this.pendingScripts.subList(0, 25).clear();
        this.pendingScripts.add(script);

    }

    /**
     * Quietly drops the script if the bridge is destroyed or its WebView is gone; callers get no
     * signal.
     */
    private void executeScript(String script) {
        if (this.isDestroyed) {
            LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\ub6aa', 3469, 30).intern());
            return;
        }

        if (this.webViewRef.get() == null) {
            return;
        }

        LogHelper.logEvent(decode('\u80f2', 2192, 16).intern(), this, script);
        // API 19 and later evaluate the script with no result callback; older APIs hand it to
        // loadUrl.
        if (Build.VERSION.SDK_INT >= 19)
            this.webViewRef.get().evaluateJavascript(script, null);
        else
            this.webViewRef.get().loadUrl(script);
    }


    /**
     * Removes only the registry entry and the timer receiver; the browser-request receiver stays
     * registered until destroy.
     */
    private void unregisterReceivers() {
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\u458c', 3499, 32).intern());
        TrackerRegistry.getInstance().unregister(this);
        LocalBroadcastManager.getInstance(DeviceUtils.getContext()).unregisterReceiver(this.timerReceiver);

    }

    private void unregisterTracker(Tracker tracker) {
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\0', 3531, 25).intern());
        // A null tracker is only logged, and nothing is removed from the registry.
        if (tracker == null)
            return;
        TrackerRegistry.getInstance().removeTracker(tracker);
    }

    final void destroy() {
        LogHelper.log(3, decode('\u80f2', 2192, 16).intern(), this, decode('\0', 3556, 11).intern());
        // Set first, so any script sent during or after teardown is ignored by executeScript.
        this.isDestroyed = true;
        this.unregisterReceivers();

        Iterator<Map.Entry<Tracker, String>> iterator = this.trackers.entrySet().iterator();

        while(iterator.hasNext()) {
            this.unregisterTracker(iterator.next().getKey());
        }
        this.trackers.clear();

        // Unregistered last, because this receiver is itself one of the callers of destroy.
        LocalBroadcastManager.getInstance(DeviceUtils.getContext()).unregisterReceiver(this.browserRequestReceiver);

    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            super.finalize();
            LogHelper.log(2, decode('\u80f2', 2192, 16).intern(), this, decode('\u61b4', 3567, 8).intern());
            this.destroy();
        } catch (Exception e) {
            BridgeException.report(e);
        }
    }

    /** Rebuilds a packed string from the character table. */
    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each output character is the table character at offset+i XORed with i times
            // stringKey and with key, keeping the low 16 bits of the result.
            chars[i] = (char) (int) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }


}
