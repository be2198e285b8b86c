/*
 * Builds a Widevine license configuration from the current user's id and token and the given DRM
 * id.
 */
package mobi.zennotix.android.medialaan.stievie.ui.playback;

import com.branovex.android.drm.DrmTodayConfiguration;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

public final class DrmLicenseConfig {
    
    public final DrmTodayConfiguration.Builder config;
    
    public DrmLicenseConfig(final UserRepository userRepo, final String drmId) {
        final GigyaUser user = userRepo.getUser();
        // Without a logged-in user the id falls back to an empty string.
        final String userId = user != null ? user.uid : "";
        final String token = userRepo.getToken();
        this.config = new DrmTodayConfiguration.Builder(drmId, userId, token, null, "MERCHANT_ID", com.branovex.android.drm.DrmScheme.Widevine);
        // A drm.license.url system property overrides the default license host.
        this.config.licenseUrl = System.getProperty("drm.license.url", "https://lic.drmtoday.com");
    }
    
}
