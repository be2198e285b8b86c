/*
 * Hosts MyStievieFragment in an activity that declares it needs a login. The fragment appears at
 * once unless the sunset screen takes over. In that case onActivityResult adds the fragment when
 * request 355 returns RESULT_OK.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.fragments.my_stievie.MyStievieFragment;

/**
 * Hosts MyStievieFragment (favourites, channel productions, recommendations), opened from the
 * home screen's my-stievie button.
 */
public class MyStievieActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MyStievieActivity.class);
    }

    @Override
    protected final boolean requiresLogin() {
        // Declared final so no subclass can switch off the login requirement.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // showSunsetIfNeeded is evaluated first on every create, including recreation. Only when
        // it returns false and there is no saved state is the fragment added.
        if (!showSunsetIfNeeded() && savedInstanceState == null) {
            showMyStievieFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 355: result of the sunset screen
        if (requestCode == 355 && resultCode == Activity.RESULT_OK) {
            showMyStievieFragment();
        }
    }

    /**
     * Replaces the content view's fragment with a new MyStievieFragment. The sunset result path
     * can therefore show it without stacking a second one.
     */
    private void showMyStievieFragment() {
        Fragment fragment = new MyStievieFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, null);

        // TRANSIT_NONE makes the swap appear without a transition animation.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }
}
