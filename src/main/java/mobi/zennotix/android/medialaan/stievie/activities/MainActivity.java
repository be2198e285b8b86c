/*
 * Chooses the one fragment shown in the window's content view from the intent's extras and the
 * user's state, and on a fresh start also runs the version and geoblock check. The route method
 * makes that choice. It runs from onCreate, from onNewIntent, from the onboarding and
 * offline-retry callbacks with the current intent, and from session start with a blank intent.
 * Every switch goes through show, which replaces the content fragment. onAttachFragment records
 * whether that fragment handles back presses. When the sunset screen returns request 355 with
 * RESULT_OK, the home carousel appears.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.geoblock.GeoblockApiManager;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.errors.GeoblockingErrorFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.OfflineFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.RequiredUpdateFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.account.SsoFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.player.ItemInfoPlayerFragment;
import mobi.zennotix.android.medialaan.stievie.gigya.helpers.LogoutHelper;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;
import mobi.zennotix.android.medialaan.stievie.onboarding.OnboardingFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.activities.PvrRecordingsActivity;
import mobi.zennotix.android.medialaan.stievie.subscriptions.BackHandler;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SessionListener;
import mobi.zennotix.android.medialaan.stievie.ui.VersionChecker;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The launcher and the root of the task: shows onboarding while it is pending, the offline screen
 * without a network, the login while nobody is signed in, and otherwise the home screen (the live
 * carousel) once no sunset screen is shown, or after its result; on a start it runs the version
 * and geoblock checks.
 */
public class MainActivity extends BaseActivity implements OnboardingFragment.OnboardingListener,
        SessionListener, OfflineFragment.Listener, LiveCarouselFragment.FullscreenListener,
        ItemInfoPlayerFragment.PlayerCloseListener {
    /**
     * Holds the most recently attached fragment when it implements BackHandler, and null
     * otherwise, so onBackPressed can offer it the back press first.
     */
    private BackHandler backHandlingFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs only on a fresh start. After recreation the fragment manager restores the shown
        // fragment, and routing again would replace it and repeat the checks.
        if (savedInstanceState == null) {
            route(getIntent());
            checkVersionAndLocation();
        }
    }

    /**
     * A required update replaces the screen, a recommended one is offered once; then, abroad, the
     * geoblocking dialog shows unless the user asked not to see it again.
     */
    private void checkVersionAndLocation() {
        // The geoblock request starts only after the version check emits, through flatMap. Both
        // flags are packed into an array: index 0 means an update is recommended, index 1 means
        // the location is valid. Results are handled on the main thread because they touch the UI.
        // An error in the version check skips the geoblock request and goes to the error handler.
        addDisposable(VersionChecker.checkForUpdates(this)
                .flatMap(recommended -> GeoblockApiManager.getInstance().locationIsValid().map(valid -> new boolean[]{recommended, valid}))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result[0]) {
                        VersionChecker.showUpdateDialog(this);
                    }
                    // For example, a result of {false, false} with the user's dialog preference
                    // still on shows only the geoblocking dialog, tagged "geoblocking". A result
                    // of {true, false} shows the update dialog and then that dialog.
                    if (!result[1] && UserRepository.getInstance().shouldShowGeoblockingDialog()) {
                        new GeoblockingErrorFragment().show(getSupportFragmentManager(), "geoblocking");
                    }
                }, error -> {
                    // Only a VersionMismatchException replaces the screen with
                    // RequiredUpdateFragment. Any other error shows nothing.
                    if (error instanceof VersionChecker.VersionMismatchException) {
                        show(new RequiredUpdateFragment());
                    }
                }));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets later route(getIntent()) calls from onFinished and
        // onRetryRequested see it instead of the launch intent.
        setIntent(intent);
        route(intent);
    }

    /**
     * Checks run in a fixed order and the first match wins: logout, onboarding, connectivity,
     * login, then sunset or home. For example, a signed-out user without a network sees the
     * offline screen, not the login.
     */
    private void route(Intent intent) {
        if (intent.getBooleanExtra("logout", false)) {
            // Removing the extra keeps a later re-route with this same intent from logging out
            // again. The login shows whether the logout completes or fails, and any emitted value
            // is ignored.
            intent.removeExtra("logout");
            addDisposable(LogoutHelper.logout(this).subscribe(ignored -> {
            }, error -> showLogin(), this::showLogin));
        } else if (UserRepository.getInstance().shouldShowOnboarding()) {
            show(new OnboardingFragment());
        } else if (!ConnectivityChecker.isConnected(this)) {
            show(new OfflineFragment());
        } else if (intent.getBooleanExtra("show_login", false) || !UserRepository.getInstance().isLoggedIn()) {
            // The show_login extra forces the login even for a signed-in user. It is removed so
            // that a re-route does not force the login again.
            intent.removeExtra("show_login");
            showLogin();
        } else if (!showSunsetIfNeeded()) {
            show(LiveCarouselFragment.newInstance("home"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 355: result of the sunset screen; a required update, shown meanwhile, stays
        if (requestCode == 355 && resultCode == Activity.RESULT_OK
                && !(getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof RequiredUpdateFragment)) {
            show(LiveCarouselFragment.newInstance("home"));
        }
    }

    /**
     * The login is an SsoFragment that receives the login_url string resource under the
     * "url_to_load" argument.
     */
    private void showLogin() {
        Fragment fragment = new SsoFragment();
        Bundle args = new Bundle();
        args.putString("url_to_load", getString(R.string.login_url));
        fragment.setArguments(args);
        show(fragment);
    }

    private void show(Fragment fragment) {
        // Replace removes whatever fragment is in the content view, so one screen is shown at a
        // time. Commit schedules the transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, null).commit();
    }

    @Override
    public void onFinished() {
        // Called when onboarding finishes. It re-runs routing with the current intent so the next
        // matching screen follows.
        route(getIntent());
    }

    @Override
    public void onSessionStart() {
        // A blank intent carries no logout or show_login extras, so routing follows only the
        // user's state. Once signed in and online, that leads to the sunset check and then home.
        route(new Intent());
    }

    @Override
    public void onSessionEnd() {
        // Shows the login directly, skipping the onboarding and connectivity checks in route.
        showLogin();
    }

    @Override
    public void onRetryRequested(OfflineFragment fragment) {
        route(getIntent());
    }

    @Override
    public void onPvrRequested(OfflineFragment fragment) {
        // From the offline screen, recordings open in their own activity above this one.
        startActivity(new Intent(this, PvrRecordingsActivity.class));
    }

    /**
     * Fullscreen changes and the player's close button are ignored on this screen.
     */
    @Override
    public void onEnterFullscreen() {
    }

    @Override
    public void onExitFullscreen() {
    }

    @Override
    public void onClosePlayerButtonClicked(View view) {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BackHandler) {
            backHandlingFragment = (BackHandler) fragment;
        } else {
            // Clearing the field keeps a fragment that does not handle back presses from
            // inheriting a previous handler's role.
            backHandlingFragment = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance. Only when it returns false, or none is recorded,
        // does the default back behaviour run.
        if (null == backHandlingFragment || !backHandlingFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
