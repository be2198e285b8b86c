/*
 * Hosts a web page in the parent fragment's WebView and connects it to the Gigya SDK through a web
 * bridge, swapping in an offline layout when there is no network. The bridge is created once with
 * the fragment. It is attached to the WebView on each start, after the parent has loaded its URL,
 * and detached on each stop. Connectivity callbacks from the base class switch between the WebView
 * and the offline stub.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.web;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import be.stievie.R;

import butterknife.BindView;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.ui.plugin.IGigyaWebBridge;

import mobi.zennotix.android.medialaan.stievie.ui.SoftKeyboardResizer;

public class GigyaWebFragment extends WebFragment {

    @BindView(R.id.stub_offline)
    ViewStub offlineLayout;

    private IGigyaWebBridge<GigyaAccount> bridge;

    public GigyaWebFragment() {
        bridge = Gigya.getInstance(GigyaAccount.class).createWebBridge();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SoftKeyboardResizer.attach(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates fragment_sso through getLayoutId, binds both the WebView and the
        // offline stub, and configures the WebView before the settings below adjust it.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Check if we are online to display offline layout if we're not
        if (!connectivity.isAvailable(root.getContext())) {
            showOfflineLayout();
        }

        // Always allow third-party cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Always load from the network, never from the cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart runs first, so any URL load is issued before the bridge is attached; the
        // callback object overrides no method.
        bridge.attachTo(this.webView, new GigyaPluginCallback<GigyaAccount>() {
        }, null);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Any exception from detaching is swallowed so that stopping carries on; super.onStop
            // has already run by this point.
            bridge.detachFrom(this.webView);
        } catch (Exception e) {
            // ignore
        }
    }

    private void showOfflineLayout() {
        webView.setVisibility(View.GONE);
        // Making a ViewStub visible inflates its layout on first use; later calls show or hide the
        // inflated view.
        offlineLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnected(boolean didConnectRightNow) {
        super.onConnected(didConnectRightNow);
        // Runs on every connect, even when didConnectRightNow is false, while the parent reloads
        // the URL only in the true case.
        offlineLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionLost(boolean didDisconnectRightNow) {
        super.onConnectionLost(didDisconnectRightNow);
        showOfflineLayout();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_sso;
    }
}
