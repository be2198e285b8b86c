/*
 * Base screen that hosts a web fragment in the window's content area and passes the url extra of
 * its launch intent to it as url_to_load. If the attached fragment implements BackHandler, it gets
 * the first chance to handle back, both in onBackPressed and on the BACK key. The activity falls
 * back to default handling when the fragment declines.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.fragments.web.WebFragment;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;

public abstract class WebActivity extends BaseActivity {

    private BackHandler webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String url = getIntent().getStringExtra("url");

        Bundle bundle = new Bundle();
        bundle.putString("url_to_load", url);

        Fragment f = new WebFragment();
        f.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f, null);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.commit();
    }

    @Override
    public void onAttachFragment(Fragment f) {
        super.onAttachFragment(f);
        // Tracks the most recently attached fragment. Attaching one that is not a BackHandler
        // clears the reference, so back is no longer routed to the earlier fragment.
        if (f instanceof BackHandler) {
            webFragment = (BackHandler) f;
        } else {
            webFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webFragment == null || !webFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Treats the first fragment in the manager as the web fragment. Returning true consumes
        // BACK so the activity does not also act on it.
        WebFragment fragment = (WebFragment) getSupportFragmentManager().getFragments().get(0);

        if ((keyCode == KeyEvent.KEYCODE_BACK) && fragment.handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
