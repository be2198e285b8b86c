/*
 * Saves a list of sub-profiles as one bulk insert through the sub-profiles content provider,
 * wrapped in an Observable. A null context or list yields an error, and an empty list yields false
 * without touching the provider. Otherwise the insert runs when the Observable is subscribed, and
 * it emits true.
 */
package mobi.zennotix.android.medialaan.stievie.database.subprofiles;

import android.content.ContentValues;
import android.content.Context;

import rx.Observable;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.user_account.models.SubProfile;
import mobi.zennotix.android.medialaan.stievie.providers.SubProfilesContentProvider;

public final class SubProfileStore {

    // <editor-fold desc="Singleton">

    private static SubProfileStore instance;

    public static SubProfileStore getInstance() {
        if (instance == null) {
            instance = new SubProfileStore();
        }
        return instance;
    }

    private SubProfileStore() {
    }

    // </editor-fold>

    public static Observable<Boolean> saveSubProfiles(Context context, List<SubProfile> subProfiles) {
        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));
        }

        if (subProfiles == null) {
            return Observable.error(new IllegalStateException("SubProfiles list may not be null."));
        }

        // Checked after the null test, so a null list gives an error while an empty list gives
        // false.
        if (CollectionUtils.isEmpty(subProfiles)) {
            return Observable.just(false);
        }

        // the whole list is emitted as one item
        return Observable.<List<SubProfile>>just(subProfiles)
                .map(sp -> insertSubProfiles(context, sp));
    }

    /**
     * Converts each profile to ContentValues in list order; the bulkInsert row count is ignored,
     * so true is returned even if no row was stored.
     */
    private static Boolean insertSubProfiles(Context context, List<SubProfile> subProfiles) {
        ContentValues[] contentValues = new ContentValues[subProfiles.size()];
        for (int i = 0; i < subProfiles.size(); i++) {
            SubProfile profile = subProfiles.get(i);
            contentValues[i] = profile.getContentValues();
        }
        context.getContentResolver().bulkInsert(SubProfilesContentProvider.contentUri, contentValues);
        return true;
    }

}
