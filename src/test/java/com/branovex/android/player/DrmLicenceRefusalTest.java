package com.branovex.android.player;

import com.branovex.android.SdkConstants;
import com.branovex.android.drm.DrmLicenseException;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.LicenseError;
import com.branovex.android.network.NetworkConfiguration;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.application.TestStievieApplication;
import mobi.zennotix.android.medialaan.stievie.ui.playback.DrmLicenseConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The Widevine licence request for the app's DRMtoday configuration, as the SDK's session manager
 * makes it for a player (its callback with the player's interceptors and DRM timeouts): it goes
 * to the licence server of the "drm.license.url" setting, whose stand-in refuses it, and the
 * refusal comes back as the SDK's licence error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestStievieApplication.class)
public class DrmLicenceRefusalTest {

    @After
    public void tearDown() {
        System.clearProperty("drm.license.url");
    }

    @Test
    public void theRefusedLicenceRequestEndsInTheSdksLicenceError() {
        System.setProperty("drm.license.url", TestStievieApplication.backend().baseUrl() + "/drmtoday");
        TestStievieApplication.signIn(TestStievieApplication.PREMIUM_PVR);
        DrmTodayConfiguration config = new DrmLicenseConfig(UserRepository.getInstance(), "v-s-news-1-1").config.build();
        PlayerController player = new PlayerController(RuntimeEnvironment.getApplication());
        NetworkConfiguration network = player.getNetworkConfiguration();
        DrmTodayCallback2 callback = new DrmTodayCallback2(config, Collections.unmodifiableList(player.requestInterceptors),
                Collections.unmodifiableList(player.responseInterceptors), network.drmConnectionTimeoutMs, network.drmReadTimeoutMs);

        try {
            callback.executeKeyRequest(SdkConstants.drmSystemUuid, new ExoMediaDrm.KeyRequest(new byte[]{8, 1}, ""));
            fail("the licence stand-in granted a licence");
        } catch (DrmLicenseException e) {
            LicenseError refusal = (LicenseError) e.getCause().getCause();
            assertEquals(403, refusal.httpStatus);
            assertTrue(refusal.body, refusal.body.contains("licenseRefused"));
        }
    }
}
