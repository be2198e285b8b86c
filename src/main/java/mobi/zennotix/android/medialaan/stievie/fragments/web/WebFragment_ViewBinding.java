/*
 * Connects WebFragment's webView field to the webview view of an inflated layout and nulls it on
 * unbind; a second unbind throws because the first one cleared the target.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.web;

import android.view.View;
import android.webkit.WebView;

import be.stievie.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WebFragment_ViewBinding implements Unbinder {
    private WebFragment target;

    public WebFragment_ViewBinding(WebFragment target, View source) {
        this.target = target;

        // Fails if the layout has no webview view.
        target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        WebFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.webView = null;
    }
}
