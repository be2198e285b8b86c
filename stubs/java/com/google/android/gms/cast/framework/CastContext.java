// Stand-in for Google's Cast framework (play-services-cast-framework): the shared Cast context. It
// reads the app's OptionsProvider from the manifest meta-data, publishes the stand-in receiver as a
// media route (androidx.mediarouter) while that device is present, and keeps the session manager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

public class CastContext {

    /** The manifest meta-data that names the app's OptionsProvider class. */
    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final MediaRouter mediaRouter;
    private final MediaRouteSelector selector;
    private final SessionManager sessionManager;

    private CastContext(Context context, CastOptions options) {
        // This category has the stub's own form, so the selector matches only the route that
        // ReceiverRouteProvider publishes.
        String category = "cast.standin.CATEGORY_RECEIVER/" + options.getReceiverApplicationId();
        selector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        sessionManager = new SessionManager(context);
        mediaRouter = MediaRouter.getInstance(context);
        ReceiverRouteProvider provider = new ReceiverRouteProvider(context, category);
        mediaRouter.addProvider(provider);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        StandInReceiver.addPresenceListener(() -> mainHandler.post(provider::publish));
    }

    /** Same as {@link #getSharedInstance(Context)}. */
    public static CastContext getInstance(Context context) {
        return getSharedInstance(context);
    }

    /**
     * Creates the context on first use, on the main thread. Throws IllegalStateException when the
     * manifest names no usable OptionsProvider.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context appContext = context.getApplicationContext();
            sharedInstance = new CastContext(appContext, readOptions(appContext));
        }
        return sharedInstance;
    }

    private static CastOptions readOptions(Context context) {
        String className = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            className = metaData != null ? metaData.getString(OPTIONS_PROVIDER_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Package not found: " + context.getPackageName(), e);
        }
        if (className == null) {
            throw new IllegalStateException("The manifest has no meta-data " + OPTIONS_PROVIDER_KEY);
        }
        try {
            OptionsProvider provider = (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
            // getAdditionalSessionProviders is never called, so only Cast sessions exist, whereas
            // the real framework also registers the providers it returns.
            return provider.getCastOptions(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot use OptionsProvider " + className, e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        CastSession session = sessionManager.getCurrentSession();
        if (session != null && session.isConnected()) {
            return CastState.CONNECTED;
        }
        if (session != null && session.isConnecting()) {
            return CastState.CONNECTING;
        }
        return mediaRouter.isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE)
                ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
    }

    /** The selector of the routes this context casts to. */
    MediaRouteSelector getMergedSelector() {
        return selector;
    }

    /** Publishes the stand-in receiver as a remote route while it is present. */
    private final class ReceiverRouteProvider extends MediaRouteProvider {
        private final String category;

        ReceiverRouteProvider(Context context, String category) {
            super(context);
            this.category = category;
            publish();
        }

        void publish() {
            MediaRouteProviderDescriptor.Builder descriptor = new MediaRouteProviderDescriptor.Builder();
            if (StandInReceiver.isPresent()) {
                IntentFilter filter = new IntentFilter();
                filter.addCategory(category);
                CastDevice device = StandInReceiver.get().getDevice();
                descriptor.addRoute(new MediaRouteDescriptor.Builder(device.getDeviceId(), device.getFriendlyName())
                        .addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                        .setCanDisconnect(true)
                        .setEnabled(true)
                        .build());
            }
            setDescriptor(descriptor.build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    sessionManager.startSession(StandInReceiver.get());
                }

                @Override
                public void onUnselect(int reason) {
                    sessionManager.endSession(reason == MediaRouter.UNSELECT_REASON_STOPPED);
                }
            };
        }
    }
}
