/*
 * Compares the app's version, written here as "3.6.0", with the required and recommended versions
 * fetched from the versions API. checkForUpdates emits an error when the app is below the required
 * version. It emits true when the app is below a recommended version not yet prompted for, and
 * false otherwise. The caller can then use showUpdateDialog to offer the store page. Versions
 * already acted on are kept in the "manifest_preferences" shared preferences.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import be.stievie.R;

import rx.Subscriber;

import mobi.zennotix.android.medialaan.stievie.api.versions.VersionsApiManager;
import mobi.zennotix.android.medialaan.stievie.api.versions.results.GetVersionsResult;

public final class VersionChecker {
    public static long lastChecked = 0L;

	public final static class VersionMismatchException extends Exception {
		private final String appVersion;
		private final String requiredVersion;

		public VersionMismatchException(String appVersion, String requiredVersion) {
			// The format puts the required version before the actual one; e.g. required "4.0.0"
			// with app "3.6.0" reads "should have version 4.0.0, but has 3.6.0".
			super(String.format("The application should have version %s, but has %s defined.", requiredVersion, appVersion));
			this.appVersion = appVersion;
			this.requiredVersion = requiredVersion;
		}
	}

	public static void showUpdateDialog(final Activity activity) {
		// No dialog is built for an activity that is finishing, since its window is going away.
		if (!activity.isFinishing()) {
			androidx.appcompat.app.AlertDialog.Builder dlg = new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setMessage(R.string.update_recommended)
				.setNegativeButton(R.string.update_label_not_now, (DialogInterface dialog, int which) -> dismissDialog(dialog, which))
				.setPositiveButton(R.string.yes, (DialogInterface dialog, int which) -> dismissAndOpenStore(activity, dialog, which));
			dlg.create().show();
		}
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private static void dismissAndOpenStore(final Activity activity, DialogInterface dialog, int which) {
		dialog.dismiss();
		ExternalLinks.openPlayStore(activity);
	}

	public static rx.Observable<Boolean> checkForUpdates(final Context context) {
        // Only the application context is captured by the later callback, so a passed activity is
        // not held while the request runs.
        final Context applicationContext = context.getApplicationContext();
		return VersionsApiManager.getInstance().getVersions().flatMap((GetVersionsResult r) -> checkVersions(applicationContext, r));
	}

	private static void emitVersionResult(GetVersionsResult result, Context applicationContext, Subscriber<? super Boolean> subscriber) {
		String required;
		// An invalid result skips both checks and falls through to emitting false.
		if (GetVersionsResult.validate(result)) {
			required = result.getResponse().getRequired();
			if (!isVersionAtLeast("3.6.0", required)) {
				if (!subscriber.isUnsubscribed()) {
					subscriber.onError(new VersionMismatchException("3.6.0", required));
				}
				// The required version is stored after the error is sent, whether or not the
				// subscriber is still subscribed.
				getManifestPreferences(applicationContext).edit().putString("required_update", required).commit();
				return;
			} else {
				// We have at least the required version
				String recommended = result.getResponse().getRecommended();
				// Each recommended version prompts once; when the stored "recommended_update"
				// already equals it, false is emitted instead.
				if (!isVersionAtLeast("3.6.0", recommended) && !getManifestPreferences(applicationContext).getString(
					"recommended_update", "").equals(recommended)) {
					if (!subscriber.isUnsubscribed()) {
						subscriber.onNext(true);
						subscriber.onCompleted();

						// Set the 'no more asks' for this version, once it's actually shown
						getManifestPreferences(applicationContext).edit().putString("recommended_update", recommended).commit();
					}
					return;
				}
			}
		}
		if (!subscriber.isUnsubscribed()) {
			subscriber.onNext(false);
			subscriber.onCompleted();
		}
	}

    public static boolean isVersionAtLeast(String appVersion, String requiredVersion) {
		// Only three-part dotted versions are compared, numerically and part by part. "3.6.0"
		// against "3.10.0" stops at 6 < 10 and returns false, where a string comparison would not.
		// Any other part count returns true, and a non-numeric part returns false.
		String[] appVersionParts = appVersion.split("\\.");
		String[] requiredVersionParts = requiredVersion.split("\\.");
		// Don't compare if the version strings don't have a proper format
		if (appVersionParts.length != 3 || requiredVersionParts.length != 3) {
			return true;
		}
		try {
			for (int i = 0; i < appVersionParts.length; i++) {
				if (Integer.parseInt(appVersionParts[i]) > Integer.parseInt(requiredVersionParts[i])) {
					// This is enough to know its newer
					return true;
				} else if (Integer.parseInt(appVersionParts[i]) < Integer.parseInt(requiredVersionParts[i])) {
					// If it's only at one point smaller, it's enough to know that the version is outdated
					return false;
				} // else continue with the next part
			}
			// At this point, versions are equal
			return true;
		} catch (NumberFormatException e) {
			// A version part is not a number
			return false;
		}
	}

	public static SharedPreferences getManifestPreferences(Context c) {
		Context applicationContext = c.getApplicationContext();
		// MODE_PRIVATE limits the file to this app, and going through the application context
		// gives the same preferences for any context passed in.
		return applicationContext.getSharedPreferences("manifest_preferences", Context.MODE_PRIVATE);
	}

	private static rx.Observable<Boolean> checkVersions(final Context context, GetVersionsResult result) {
		// Emission waits for subscription, and commit() writes the preferences synchronously on
		// the subscribing thread.
		return rx.Observable.create((rx.Observable.OnSubscribe<Boolean>) s -> emitVersionResult(result, context, s));
	}
}
