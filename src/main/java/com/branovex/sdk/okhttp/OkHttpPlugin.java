package com.branovex.sdk.okhttp;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkPlugin;

import okhttp3.OkHttpClient;

/**
 * Makes the player load its media over the app's OkHttp client.
 */
public final class OkHttpPlugin extends SdkPlugin {

    private final OkHttpClient client;

    public OkHttpPlugin(OkHttpClient.Builder builder) {
        this.client = builder.build();
    }

    @Override
    protected void register() {
        PlayerSDK.networkClient = new OkHttpDataSourceFactory(client);
    }
}
