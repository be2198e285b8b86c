// Stand-in for the Gigya SDK's web-plugin callback (see Gigya and GigyaWebBridge): the bridge calls
// onLogin when the login page signs a user in, onLogout when it signs out.
package com.gigya.android.sdk;

public class GigyaPluginCallback<A> {

    public void onLogin(A account) {
    }

    public void onLogout() {
    }
}
