/*
 * Hosts the EPG fragment across the whole content area. It is shown at first creation unless the
 * sunset screen comes up, and in that case only after that screen returns RESULT_OK for request
 * 355. Back presses go first to the most recently attached fragment when it implements
 * BackHandler.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.fragments.epg.EpgFragment;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;

public class EpgActivity extends BaseActivity {
    /**
     * Tracks the last attached fragment; attaching any fragment that is not a BackHandler clears
     * it.
     */
    private BackHandler backHandlingFragment = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, EpgActivity.class);
    }

    @Override
    protected final boolean requiresLogin() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A restored instance gets its fragment back from the fragment manager, so it is not added
        // twice.
        if (!showSunsetIfNeeded() && savedInstanceState == null) {
            showEpgFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 355: result of the sunset screen
        if (requestCode == 355 && resultCode == Activity.RESULT_OK) {
            showEpgFragment();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BackHandler) {
            backHandlingFragment = (BackHandler) fragment;
        } else {
            backHandlingFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the press; otherwise the default behaviour
        // runs.
        if (null == backHandlingFragment || !backHandlingFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private void showEpgFragment() {
        Fragment fragment = new EpgFragment();
        // Replace removes any fragment already in android.R.id.content first.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, null);

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }
}
