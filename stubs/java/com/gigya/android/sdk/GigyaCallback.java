// Stand-in for the Gigya SDK's API callback (see Gigya).
package com.gigya.android.sdk;

import com.gigya.android.sdk.network.GigyaError;

public abstract class GigyaCallback<R> {

    public abstract void onSuccess(R response);

    public abstract void onError(GigyaError error);
}
