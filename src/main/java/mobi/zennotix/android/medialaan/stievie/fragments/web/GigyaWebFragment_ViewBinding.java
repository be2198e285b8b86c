/*
 * Binds GigyaWebFragment's offline stub on top of the WebView binding done by the parent binder,
 * and clears it again on unbind.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.web;

import android.view.View;
import android.view.ViewStub;

import be.stievie.R;

import butterknife.internal.Utils;

public class GigyaWebFragment_ViewBinding extends WebFragment_ViewBinding {
    private GigyaWebFragment target;

    public GigyaWebFragment_ViewBinding(GigyaWebFragment target, View source) {
        super(target, source);
        this.target = target;

        // Runs after super has bound webView, and fails if the inflated layout has no stub_offline
        // view.
        target.offlineLayout = Utils.findRequiredViewAsType(source, R.id.stub_offline, "field 'offlineLayout'", ViewStub.class);
    }

    @Override
    public void unbind() {
        GigyaWebFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.offlineLayout = null;

        super.unbind();
    }
}
