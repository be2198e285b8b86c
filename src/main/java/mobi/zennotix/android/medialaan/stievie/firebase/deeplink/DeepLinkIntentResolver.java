/*
 * Turns a deep link Uri into an explicit Intent aimed at one of this app's own activities. It asks
 * the PackageManager which activities in the app's package accept an ACTION_VIEW of the Uri. It
 * returns an intent naming the first whose task affinity equals the package name, or null when
 * none matches.
 */
package mobi.zennotix.android.medialaan.stievie.firebase.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link DeepLinkIntentResolver} resolves a {@link Uri} into a specific {@link Intent}
 */

public final class DeepLinkIntentResolver {

    @Nullable public static Intent resolveIntent(@NonNull final Context context, @NonNull final Uri uri) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the query to this package keeps other apps' handlers out of the results.
        intent.setPackage(context.getPackageName());

        for(final ResolveInfo info : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            // Only activities whose taskAffinity is the package name qualify; the returned intent
            // carries just the Uri and the explicit component, not the VIEW action.
            if(context.getPackageName().equals(info.activityInfo.taskAffinity)) {

                final Intent actualIntent = new Intent();

                actualIntent.setData(uri);
                actualIntent.setClassName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);

                return actualIntent;
            }
        }

        return null;
    }
}
