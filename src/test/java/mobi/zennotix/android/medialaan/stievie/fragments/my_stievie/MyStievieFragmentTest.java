/*
 * Robolectric tests of MyStievieFragment as hosted in MyStievieActivity for a PREMIUM_PVR user.
 * setUp builds the activity, drops the first activity it starts, puts a fresh fragment into the
 * content with a synchronous commit and drains the main looper. The tests lay the list out at a
 * fixed large size and poll until the content arrives. They cover opening a programme's detail, a
 * recommendation row led by a watched programme, the profile popup's help and log-out entries, and
 * the search button. Each test reads the intents the activity started, in the order they were
 * started.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.my_stievie;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import be.stievie.R;
import mobi.zennotix.android.medialaan.stievie.activities.DetailActivity;
import mobi.zennotix.android.medialaan.stievie.activities.MainActivity;
import mobi.zennotix.android.medialaan.stievie.activities.MyStievieActivity;
import mobi.zennotix.android.medialaan.stievie.activities.SearchActivity;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.api.watch_history.builders.UpdateWatchHistoryParams;
import mobi.zennotix.android.medialaan.stievie.data.WatchHistoryUseCase;
import mobi.zennotix.android.medialaan.stievie.pvr.PvrTestSupport;

import static mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MyStievieFragment's own jobs, in MyStievieActivity as the home screen opens it. The sunset
 * check of the activity stays in force (today it puts up the sunset screen), so the fragment is
 * hosted in the activity's content directly, as the activity does once the sunset is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class MyStievieFragmentTest {

    private MyStievieActivity activity;
    /**
     * Replaced in aWatchedProgrammeHeadsTheRecommendationsItLeads, so always read it after that
     * test's replace.
     */
    private MyStievieFragment fragment;

    @Before
    public void setUp() {
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        activity = Robolectric.buildActivity(MyStievieActivity.class,
                MyStievieActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Drains that intent so that later getNextStartedActivity calls return only intents the
        // fragment starts.
        shadowOf(activity).getNextStartedActivity(); // the sunset screen
        fragment = new MyStievieFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null straight after.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first programme image that is shown; isShown is false if
     * the view or any ancestor is not visible.
     */
    private static View findProgram(View view) {
        if (view.getId() == R.id.imageview_program && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findProgram(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the list out tall enough to hold every section. */
    private static void layOut(RecyclerView list) {
        // A RecyclerView binds only the rows that fit, so a viewport 1080 px wide and 20000 px
        // tall lets every section's rows be created and found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    @Test
    public void tappingAProgrammeOpensItsDetail() {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // One-element arrays let the lambdas below store what they find.
        View[] program = {null};
        runUntil(() -> {
            // Laid out again on each pass, because the sections load asynchronously.
            layOut(list);
            return (program[0] = findProgram(list)) != null;
        });
        // Reads the title from the image's parent, so this assumes the title view sits in the same
        // parent as the image.
        String title = ((TextView) ((View) program[0].getParent()).findViewById(R.id.textview_title)).getText().toString();

        program[0].performClick();
        Intent[] detail = {null};
        runUntil(() -> (detail[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(DetailActivity.class.getName(), detail[0].getComponent().getClassName());
        VideoObject item = (VideoObject) detail[0].getExtras().get("video_object");
        // The detail item's programme name equals the title shown on the tapped tile.
        assertEquals(title, item.getProgramName());
        // The detail screen it opens shows that programme.
        DetailActivity detailScreen = Robolectric.buildActivity(DetailActivity.class, detail[0]).setup().get();
        runUntil(() -> detailScreen.findViewById(R.id.textview_program_title) != null);
        assertEquals(title, ((TextView) detailScreen.findViewById(R.id.textview_program_title)).getText().toString());
    }

    @Test
    public void aWatchedProgrammeHeadsTheRecommendationsItLeads() {
        // Records a 300 s marker for the asset under the current sub-profile; build() is cast to
        // the params type.
        UpdateWatchHistoryParams view = (UpdateWatchHistoryParams) new UpdateWatchHistoryParams.Builder()
                .setAssetId("v-s-drama-1-1").setMarker(300).setDeviceId("device-1").setUid("user-1")
                .setSubProfileId(UserRepository.getInstance().getSubProfileId()).build();
        // Blocks until the history update completes.
        WatchHistoryUseCase.updateWatchHistory(activity, view).toBlocking().single();
        // A new fragment reads the updated history; the one from setUp had loaded before the
        // update.
        fragment = new MyStievieFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        List<String> texts = new ArrayList<>();
        runUntil(() -> {
            layOut(list);
            // Cleared on each pass so the list reflects only the current layout.
            texts.clear();
            texts.addAll(PvrTestSupport.texts(list));
            return texts.contains("Because you watched HARBOUR LIGHTS");
        });
        // On failure the message prints every text that was found.
        assertTrue(texts.toString(), texts.contains("Because you watched HARBOUR LIGHTS"));
    }

    /** Opens the profile's popup menu and taps one of its entries. */
    private void menu(int entry) {
        fragment.getView().findViewById(R.id.button_my_stievie_profile).performClick();
        // Idling lets the popup show before the application's latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpOpensTheHelpPageAndLogOutAsksThenStartsMainActivityWithLogout() {
        menu(R.id.textview_my_stievie_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://help.example", String.valueOf(help.getData()));

        menu(R.id.textview_my_stievie_log_out);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is started while the confirmation dialog is still open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start that follows the positive button runs on the main looper, so it is drained
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("logout", false));
    }

    @Test
    public void theSearchEntryOpensSearch() {
        fragment.getView().findViewById(R.id.button_my_stievie_search).performClick();
        // Read straight after the click, with no looper idle, so the search activity is started
        // synchronously by the click.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
