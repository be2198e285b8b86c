// Stand-in for the Gigya SDK's web bridge (see Gigya). The login page reports to the app by
// navigating to gigya://login?loginID=...&password=... or gigya://logout; the bridge catches these
// in the web view, signs the user in or out through Gigya, and tells the plugin callback.
package com.gigya.android.sdk.ui.plugin;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.google.gson.JsonObject;

public class GigyaWebBridge<A extends GigyaAccount> implements IGigyaWebBridge<A> {

    private final Gigya<A> gigya;

    public GigyaWebBridge(Gigya<A> gigya) {
        this.gigya = gigya;
    }

    @Override
    public void attachTo(WebView webView, GigyaPluginCallback<A> callback, Object progressView) {
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings({"unchecked", "deprecation"})
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!"gigya".equals(uri.getScheme())) {
                    return false;
                }
                if ("login".equals(uri.getHost())) {
                    JsonObject account = gigya.login(uri.getQueryParameter("loginID"), uri.getQueryParameter("password"));
                    if (account != null) {
                        callback.onLogin((A) new GigyaAccount(account.toString()));
                    }
                } else if ("logout".equals(uri.getHost())) {
                    gigya.logout();
                    callback.onLogout();
                }
                return true;
            }
        });
    }

    @Override
    public void detachFrom(WebView webView) {
        webView.setWebViewClient(new WebViewClient());
    }
}
