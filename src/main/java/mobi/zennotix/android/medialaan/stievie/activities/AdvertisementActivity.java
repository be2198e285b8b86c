/*
 * Builds an intent that opens an ad URL in AdvertisementActivity, a WebActivity subclass that
 * receives the address through the "url" extra.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.content.Context;
import android.content.Intent;

public class AdvertisementActivity extends WebActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.setClass(context, AdvertisementActivity.class);
        return intent;
    }
}
