/*
 * Loads the URL from the "url" intent extra in a GigyaWebFragment that fills the content area, and
 * gives that fragment the first chance at back-key presses.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.fragments.web.GigyaWebFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.web.WebFragment;

public class GigyaWebActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String url = getIntent().getStringExtra("url");

        Bundle arguments = new Bundle();
        // The address is passed on under the key "url_to_load".
        arguments.putString("url_to_load", url);

        Fragment fragment = new GigyaWebFragment();
        fragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Assumes the first fragment in the manager is a WebFragment, as placed by onCreate.
        WebFragment webFragment = (WebFragment) this.getSupportFragmentManager().getFragments().get(0);
        // Other keys, and back presses the fragment doesn't handle, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment.handleBackPressed()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
