/*
 * Adds a SearchFragment to the content view on a fresh start and offers each back press first to
 * the attached fragment when it implements BackHandler.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.fragments.detail.SearchFragment;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;

/**
 * Hosts SearchFragment, which gets the first chance at back.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Set on every attach: the fragment when it implements BackHandler, otherwise null.
     */
    private BackHandler backHandlingFragment = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After recreation the fragment manager restores the existing SearchFragment, so none is
        // added again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SearchFragment(), null)
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        backHandlingFragment = fragment instanceof BackHandler ? (BackHandler) fragment : null;
    }

    @Override
    public void onBackPressed() {
        // A true result from handleBackPressed consumes the press. With false, or no handler, the
        // default back behaviour runs.
        if (null == backHandlingFragment || !backHandlingFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
