/*
 * Creates HTTP-backed data sources with a cached user agent, the factory's default and request
 * headers, and an optional key-store socket factory, then wraps each one in
 * ConnectivityAwareDataSource so remote failures can wait for connectivity. Headers live in two
 * maps that are created on first set, edited by the setters and copied out by the getters. Default
 * headers go to the SDK's network client when the HTTP source is built, while request headers are
 * set on the built source one by one afterwards. A header change only affects sources created
 * after it.
 */
package com.branovex.android.network;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConstants;
import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public final class HeaderedDataSourceFactory implements RequestPropertiesFactory {

    private Context context;
    private TransferListener listener;
    private NetworkConfiguration configuration;
    /**
     * May be null; ConnectivityAwareDataSource then never registers for connectivity and simply
     * rethrows open and read failures.
     */
    private PlayerController playerController;
    public androidx.collection.SimpleArrayMap<String, String> requestProperties;
    public androidx.collection.SimpleArrayMap<String, String> defaultProperties;

    private String userAgent;

    public HeaderedDataSourceFactory(Context context, TransferListener listener, PlayerController controller) {
        this.context = context;
        this.listener = listener;
        this.playerController = controller;
        // Fixed at construction, so a later change to the controller's network configuration is
        // not seen by this factory.
        this.configuration = controller == null ? SdkConstants.networkConfiguration : controller.getNetworkConfiguration();
    }

    public HeaderedDataSourceFactory(final Context context) {
        // Sources from this factory get no transfer listener and no controller, and the
        // configuration comes from SdkConstants.networkConfiguration.
        this(context, null, null);
    }

    @Override
    public final DataSource createDataSource() {
        // The plain DataSource.Factory entry point always uses type 2.
        return createSourceForType(2);
    }

    @Override
    public final DataSource createSourceForType(int type) {
        HttpDataSource dataSource;
        final SSLSocketFactory socketFactory;
        // A new socket factory is built on every call while PlayerSDK.keyStore is set; its trust
        // manager tries the system managers first and then the key store's.
        if (PlayerSDK.keyStore != null) {
            socketFactory = CustomX509TrustManager.createSocketFactory(PlayerSDK.keyStore);
        } else {
            socketFactory = null; // default
        }

        // createSocketFactory returns null when TLS setup fails, so even with a key store set the
        // default overload can be used.
        if (socketFactory != null) {
            // use custom socket factory
            dataSource = PlayerSDK.networkClient.get(getUserAgent(), getDefaultProperties(), listener, configuration, type, socketFactory);
        } else {
            // default socket factory
            dataSource = PlayerSDK.networkClient.get(getUserAgent(), getDefaultProperties(), listener, configuration, type);
        }

        // Each new source gets the request headers at the time of this call; editing
        // requestProperties later does not reach sources already created.
        if (requestProperties != null) {
            for (int i = 0; i < requestProperties.size(); i++) {
                dataSource.setRequestProperty(requestProperties.keyAt(i), requestProperties.valueAt(i));
            }
        }

        return new ConnectivityAwareDataSource(context, listener, dataSource, playerController);
    }

    /**
     * Sets the specified request property to be sent in the request headers.
     *
     * @param name  The name of the property.
     * @param value The value of the property.
     */
    @Override
    public final void setRequestProperty(String name, String value) {
        // A null name is ignored rather than stored.
        if (name == null) {
            return;
        }

        // When the map already exists, a null value removes the name if present; for example
        // setting "X" then calling with ("X", null) leaves the map without "X".
        if (value == null && requestProperties != null) {
            int index = requestProperties.indexOfKey(name);
            if (index >= 0) {
                requestProperties.removeAt(index);
            }
            return;
        }

        if (requestProperties == null) {
            requestProperties = new androidx.collection.SimpleArrayMap<>();
        }
        requestProperties.put(name, value);
    }

    /**
     * Sets the specified request property to be sent in the default headers.
     *
     * @param name  The name of the property.
     * @param value The value of the property.
     */
    @Override
    public final void setDefaultProperty(String name, String value) {
        if (name == null) {
            return;
        }

        if (value == null && defaultProperties != null) {
            int index = defaultProperties.indexOfKey(name);
            if (index >= 0) {
                defaultProperties.removeAt(index);
            }
            return;
        }

        if (defaultProperties == null) {
            defaultProperties = new androidx.collection.SimpleArrayMap<>();
        }
        defaultProperties.put(name, value);
    }

    /**
     * Returns a set of request properties active on this data source factory
     */
    @Override
    public final Map<String, String> getRequestProperties() {
        // The immutable empty map is returned when nothing was ever set; otherwise callers get a
        // fresh HashMap they can change without touching this factory.
        if (requestProperties == null) {
            return Collections.emptyMap();
        }
        final HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < requestProperties.size(); i++) {
            m.put(requestProperties.keyAt(i), requestProperties.valueAt(i));
        }

        return m;
    }

    /**
     * Returns the current default properties.
     */
    @Override
    public final Map<String, String> getDefaultProperties() {
        if (defaultProperties == null) {
            return Collections.emptyMap();
        }
        final HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < defaultProperties.size(); i++) {
            m.put(defaultProperties.keyAt(i), defaultProperties.valueAt(i));
        }

        return m;
    }

    private String getUserAgent() {
        // Built once per factory and reused, so a later change to UserAgentBuilder.sanitizeAscii
        // or its fields does not affect this factory.
        if (userAgent == null) {
            userAgent = new UserAgentBuilder().toString();
        }

        return userAgent;
    }
}
