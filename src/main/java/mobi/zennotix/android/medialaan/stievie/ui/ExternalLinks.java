package mobi.zennotix.android.medialaan.stievie.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages outside the app.
 */
public final class ExternalLinks {

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public static void openPlayStore(Context context) {
        final String packageName = context.getPackageName();
        try {
            context.startActivity(newViewIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(newViewIntent("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    /**
     * Opens the page in the browser.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(newViewIntent(url));
    }

    private static Intent newViewIntent(String uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
