package mobi.zennotix.android.medialaan.stievie.firebase.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stievie implementation of {@link FirebaseInstanceIdService} to customize {@link StievieInstanceIDService#onTokenRefresh()}.
 */

public class StievieInstanceIDService extends FirebaseInstanceIdService {

    /**
     * The superclass handling runs first, then the extra instance call.
     */
    @Override
    public final void onTokenRefresh() {
        super.onTokenRefresh();

        FirebaseInstanceId.getInstance().getToken();
    }
}
