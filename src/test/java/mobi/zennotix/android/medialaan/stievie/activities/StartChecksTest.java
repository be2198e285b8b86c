/*
 * Drives MainActivity through its start-up checks under Robolectric, asserting which screen or
 * dialog appears for each backend answer or network state. Each test edits the backend data held
 * in the data field before starting an activity, so the edit must come before the start. start()
 * waits only until some fragment is attached, shown() reads the fragment in the content container,
 * and idle() gives the checks time to answer when the expected result is that nothing appears. The
 * three tests cover release versions, the offline screen with its retry and recordings buttons,
 * and the abroad dialog with its do-not-show choice.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.errors.GeoblockingErrorFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.OfflineFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.RequiredUpdateFragment;
import mobi.zennotix.android.medialaan.stievie.fragments.live.LiveCarouselFragment;
import mobi.zennotix.android.medialaan.stievie.pvr.activities.PvrRecordingsActivity;
import mobi.zennotix.android.medialaan.stievie.providers.PvrRecordingsContentProvider;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What MainActivity checks when the app starts: the required and recommended versions from the
 * releases API, the network (the offline screen), and the location (the geoblocking dialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class StartChecksTest {

    /**
     * The backend's JSON data; the tests edit this object to set what the app's later requests
     * answer.
     */
    private JsonObject data;

    @Before
    public void setUp() {
        data = TestStievieApplication.backend().data();
        // Onboarding is turned off and a free user is signed in, so start() reaches the signed-in
        // main screen the tests expect.
        UserRepository.getInstance().setShowOnboarding(false);
        TestStievieApplication.signIn(TestStievieApplication.FREE);
    }

    /** A signed-in start, behind the sunset check. */
    private static MainActivity start() {
        // setup() runs create, start and resume, then the sunset check is passed through the test
        // application's helper before any fragment is awaited.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestStievieApplication.beginBehindTheSunsetCheck(activity);
        // Reads as "not empty": the wait ends at the first attached fragment, which need not be
        // the final one, so callers still wait on their own condition.
        runUntil(() -> false == activity.getSupportFragmentManager().getFragments().isEmpty());
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // The fragment in the activity's content container, or null when none has been added
        // there.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Lets the start's checks answer when nothing is expected to show. */
    private static void idle() {
        // A fixed wall-clock wait of 1.5 s while runUntil keeps processing work, so an assertion
        // that nothing appeared is not made before the check could have answered.
        long end = System.currentTimeMillis() + 1500;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    private void releases(String required, String recommended) {
        // Both values go into the releases object the backend serves; the tests treat 3.6.0 as
        // equal to the app's own version.
        data.getAsJsonObject("releases").addProperty("required", required);
        data.getAsJsonObject("releases").addProperty("recommended", recommended);
    }

    @Test
    public void aRequiredVersionAboveTheAppsShowsTheUpdateScreenARecommendedOneTheDialogOnce() {
        // With 3.7.0 required, above the app's version, the required-update screen takes the
        // content container; the assertTrue message prints whatever fragment was found instead.
        releases("3.7.0", "3.7.0");
        MainActivity activity = start();
        runUntil(() -> shown(activity) instanceof RequiredUpdateFragment);
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof RequiredUpdateFragment);

        // Required 3.6.0 is met and recommended 3.6.1 is newer, so a dialog shows over the live
        // carousel without replacing it.
        releases("3.6.0", "3.6.1");
        MainActivity recommended = start();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shown(recommended) instanceof LiveCarouselFragment);
        dialog.dismiss();

        // The same recommendation is offered once; an equal version asks nothing.
        ShadowDialog.reset();
        // A third start with the same 3.6.1 recommendation, made after the reset; the later
        // assertNull on the latest dialog covers this start and the next one together.
        start();
        releases("3.6.0", "3.6.0");
        MainActivity equal = start();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shown(equal) instanceof LiveCarouselFragment);
    }

    @Test
    public void withoutANetworkTheOfflineScreenShowsRetryTriesAgainAndThePvrButtonOpensTheRecordings() {
        // The connectivity service is shadowed so the app sees a disconnected Wi-Fi network when
        // MainActivity starts.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A download row is inserted through the provider before the start; the test then expects
        // the recordings button to become visible on the offline screen.
        ContentValues download = new ContentValues();
        download.put("download_id", "d1");
        download.put("program_id", "p-news");
        RuntimeEnvironment.getApplication().getContentResolver().insert(PvrRecordingsContentProvider.contentUri, download);

        // Built directly rather than through start(): no sunset check is passed here, and the wait
        // is only for any fragment in the content container.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> shown(activity) != null);
        assertTrue(shown(activity) instanceof OfflineFragment);
        View pvr = shown(activity).getView().findViewById(R.id.button_pvr);
        // The button becomes visible only some time after the offline screen appears, so the test
        // waits for it before clicking.
        runUntil(() -> pvr.getVisibility() == View.VISIBLE);
        // Robolectric records the started intent instead of launching it, and
        // getNextStartedActivity returns that intent.
        pvr.performClick();
        assertEquals(PvrRecordingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A retry while still disconnected must leave the offline screen in place after the idle
        // wait.
        shown(activity).getView().findViewById(R.id.button_retry).performClick();
        idle();
        assertTrue(shown(activity) instanceof OfflineFragment);

        // Once connected, retry leads on; the sunset check is passed again for this same activity
        // before the live carousel is awaited.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shown(activity).getView().findViewById(R.id.button_retry).performClick();
        TestStievieApplication.beginBehindTheSunsetCheck(activity);
        runUntil(() -> shown(activity) instanceof LiveCarouselFragment);
        assertTrue(shown(activity) instanceof LiveCarouselFragment);
    }

    @Test
    public void abroadTheGeoblockDialogShowsAndDoNotShowAgainIsKept() {
        // Setting callerRegion in the backend data makes the user count as abroad, which isAbroad
        // confirms below.
        data.addProperty("callerRegion", "abroad");
        MainActivity activity = start();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("geoblocking") != null);
        GeoblockingErrorFragment dialog = (GeoblockingErrorFragment) activity.getSupportFragmentManager().findFragmentByTag("geoblocking");
        assertTrue(UserRepository.getInstance().isAbroad());

        // Ticking the checkbox before OK stores the choice; the dialog fragment is then removed
        // and shouldShowGeoblockingDialog turns false.
        dialog.getDialog().findViewById(R.id.checkbox_do_not_show).performClick();
        dialog.getDialog().findViewById(R.id.button_ok).performClick();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("geoblocking") == null);
        assertFalse(UserRepository.getInstance().shouldShowGeoblockingDialog());

        // A new start keeps the stored choice: after the idle wait no fragment with the
        // geoblocking tag exists.
        MainActivity again = start();
        idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("geoblocking"));
    }
}
