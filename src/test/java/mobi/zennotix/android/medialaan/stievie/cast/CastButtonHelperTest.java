/*
 * Checks that the cast button follows whether a cast device can be found. With StandInReceiver
 * absent, a StievieMediaRouteButton wired through CastButtonHelper is disabled and the shared
 * CastContext reports NO_DEVICES_AVAILABLE. Once the receiver is present again and the main looper
 * is drained, the state becomes NOT_CONNECTED and the button is enabled.
 */
package mobi.zennotix.android.medialaan.stievie.cast;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.StandInReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.cast.ui.StievieMediaRouteButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class CastButtonHelperTest {

    @After
    public void deviceBack() {
        // Runs even when an assertion fails, so a test that hid the receiver cannot leave it
        // absent for the tests that follow.
        StandInReceiver.setPresent(true);
    }

    @Test
    public void buttonIsUsableOnlyWhileACastDeviceIsPresent() {
        // Hidden before the activity and helper exist, so the first state the helper sees is that
        // there are no devices.
        StandInReceiver.setPresent(false);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup inflates anything, because AppCompat views
        // need an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        StievieMediaRouteButton button = new StievieMediaRouteButton(activity);
        activity.setContentView(button);
        new CastButtonHelper(activity, button);
        // Drains posted cast-state callbacks so the button reflects the current state before the
        // asserts read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CastState.NO_DEVICES_AVAILABLE, CastContext.getSharedInstance(activity).getCastState());
        assertFalse(button.isEnabled());

        StandInReceiver.setPresent(true);
        // Without this idle the state change stays queued and the button would still read as
        // disabled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CastState.NOT_CONNECTED, CastContext.getSharedInstance(activity).getCastState());
        assertTrue(button.isEnabled());
    }
}
