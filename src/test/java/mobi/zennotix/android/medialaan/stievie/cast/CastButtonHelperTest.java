package mobi.zennotix.android.medialaan.stievie.cast;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.StandInReceiver;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.cast.ui.StievieMediaRouteButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastButtonHelperTest {

    /** The manifest's options provider until CastOptionsProvider is in the build. */
    public static class Options implements OptionsProvider {
        @Override
        public CastOptions getCastOptions(Context context) {
            return new CastOptions.Builder().setReceiverApplicationId("TEST_RECEIVER").build();
        }

        @Override
        public List<SessionProvider> getAdditionalSessionProviders(Context context) {
            return null;
        }
    }

    @After
    public void deviceBack() {
        StandInReceiver.setPresent(true);
    }

    @Test
    public void buttonIsUsableOnlyWhileACastDeviceIsPresent() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // The manifest entries Play services and the Cast context read (not in the manifest yet).
        info.metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        info.metaData.putString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME", Options.class.getName());
        StandInReceiver.setPresent(false);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AppCompatActivity activity = controller.setup().get();
        StievieMediaRouteButton button = new StievieMediaRouteButton(activity);
        activity.setContentView(button);
        new CastButtonHelper(activity, button);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CastState.NO_DEVICES_AVAILABLE, CastContext.getSharedInstance(activity).getCastState());
        assertFalse(button.isEnabled());

        StandInReceiver.setPresent(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CastState.NOT_CONNECTED, CastContext.getSharedInstance(activity).getCastState());
        assertTrue(button.isEnabled());
    }
}
