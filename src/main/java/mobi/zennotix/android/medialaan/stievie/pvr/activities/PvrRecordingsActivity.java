/*
 * Shows the PVR recordings screen. After the base activity's sunset check, it asks the download
 * manager whether any downloads exist and puts either the recordings list fragment or the
 * empty-state fragment into the content container. Content loads on first creation, and again when
 * request 355 returns RESULT_OK. On recreation the fragment manager restores the earlier fragment
 * instead. The screen requires login, and a user without a premium subscription is reported as one
 * to log out.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.activities.BaseActivity;
import mobi.zennotix.android.medialaan.stievie.data.RecordingDownloadManager;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.pvr.fragments.PvrNoRecordingsFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.fragments.PvrRecordingsFragment;

public class PvrRecordingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Once the sunset screen is shown, no recordings content is loaded.
        if (showSunsetIfNeeded()) {
            return;
        }

        // A non-null saved state means the fragment manager has already restored the fragment, so
        // loading again would only replace it.
        if (savedInstanceState == null) {
            loadContent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result leaves the current fragment in place.
        if (requestCode == 355 && resultCode == RESULT_OK) {
            loadContent();
        }
    }

    @Override
    public final boolean shouldLogOut(GigyaUser user) {
        // Returns true, asking for log-out, whenever the user has no premium subscription.
        return !user.hasPremiumSubscription();
    }

    private void loadContent() {
        // Registering with addDisposable hands the subscription to the base activity; each emitted
        // value commits a new fragment.
        addDisposable(RecordingDownloadManager
                .getInstance()
                .hasDownloads(this, true)
                .subscribe(new RxLoggingObserver<Boolean>() {
                    @Override
                    public final void onNext(Boolean hasDownloads) {

                        Fragment pvrFragment;

                        if (hasDownloads) {
                            pvrFragment = new PvrRecordingsFragment();
                        } else {
                            pvrFragment = new PvrNoRecordingsFragment();
                        }

                        // replace drops any fragment already in the content container, so a reload
                        // swaps fragments instead of stacking them.
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                .beginTransaction()
                                .replace(android.R.id.content, pvrFragment, null);

                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        fragmentTransaction.commit();
                    }
                })
        );

    }

    @Override
    public final boolean requiresLogin() {
        return true;
    }
}
