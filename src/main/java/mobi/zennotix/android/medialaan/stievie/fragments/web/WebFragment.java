/*
 * Base fragment that inflates a layout holding a WebView, configures it for JavaScript pages, and
 * loads the URL passed under the url_to_load argument. Loading happens on start, unless the
 * fragment was paused less than 40 seconds earlier, and again when connectivity returns right now.
 * The WebView follows the fragment lifecycle through pause, resume and destroy. Back presses step
 * through its history before leaving the screen. Subclasses change the layout through getLayoutId.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.web;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import be.stievie.R;

import butterknife.BindView;

import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;

public class WebFragment extends BaseFragment implements BackHandler {

    @BindView(R.id.webview)
    public WebView webView;
    // Moment after which onStart reloads the url from the arguments
    private long reloadDeadline;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId can be overridden, so subclasses supply their own layout, which must still
        // contain the webview id for bindView to succeed.
        View root = inflater.inflate(getLayoutId(), container, false);
        bindView(root);

        webView.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.transparent));

        // enable js
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Disable remote debugging
        WebView.setWebContentsDebuggingEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Never allow mixed content
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Suppress long clicks
        webView.setOnLongClickListener(WebFragment::consumeLongClick);

        // Report page load progress to the activity
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public final void onProgressChanged(WebView view, int progress) {
                Activity activity = WebFragment.this.getActivity();
                if (activity != null) {
                    // WebView progress runs from 0 to 100 while Activity.setProgress expects 0 to
                    // 10000, so 45 becomes 4500.
                    activity.setProgress(progress * 100);
                }
            }
        });

        // Set webView client
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes this WebView load each link itself instead of handing it
                // to another app.
                return false;
            }

        });

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // reloadDeadline starts at 0, so the first start always loads. After a pause at 100000 ms
        // of elapsed time the deadline is 140000, so a restart at 130000 keeps the page and one at
        // 150000 reloads it.
        if (reloadDeadline < SystemClock.elapsedRealtime()) {
            loadUrlFromArguments();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        reloadDeadline = SystemClock.elapsedRealtime() + 40000L;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public final boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onConnected(boolean didConnectRightNow) {
        super.onConnected(didConnectRightNow);
        if (didConnectRightNow) {
            loadUrlFromArguments();
        }
    }

    protected void loadUrlFromArguments() {
        // Get the url To load from the arguments
        Bundle args = getArguments();
        if (args != null && args.containsKey("url_to_load")) {
            String url = args.getString("url_to_load");
            webView.loadUrl(url);
        }
    }

    private static boolean consumeLongClick(View v) {
        return true;
    }

    protected int getLayoutId() {
        return R.layout.fragment_web;
    }
}
