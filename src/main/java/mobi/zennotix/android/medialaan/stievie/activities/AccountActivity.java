/*
 * Opens the account-editing web page and records a "profile/my_account" screen view on creation;
 * the page itself is loaded by GigyaWebActivity's onCreate.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;

public class AccountActivity extends GigyaWebActivity {

    public static Intent createIntent(Context context) {
        String url = TextUtils.isEmpty("https://streaming.example/auth/account_edit_mobile.html")
                ? "file:///android_asset/account/account.html"
                : "https://streaming.example/auth/account_edit_mobile.html";

        // setClass below retargets this intent to AccountActivity, which inherits
        // GigyaWebActivity's handling of the "url" extra.
        Intent intent = new Intent(context, GigyaWebActivity.class);
        intent.putExtra("url", url);
        intent.setClass(context, AccountActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FirebaseAnalyticsHelper.trackScreenView(this, "profile/my_account");
    }
}
