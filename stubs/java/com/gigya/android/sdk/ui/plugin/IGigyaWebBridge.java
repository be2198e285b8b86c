// Stand-in for the Gigya SDK's web bridge interface (see GigyaWebBridge).
package com.gigya.android.sdk.ui.plugin;

import android.webkit.WebView;

import com.gigya.android.sdk.GigyaPluginCallback;

public interface IGigyaWebBridge<A> {

    void attachTo(WebView webView, GigyaPluginCallback<A> callback, Object progressView);

    void detachFrom(WebView webView);
}
