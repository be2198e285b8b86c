package mobi.zennotix.android.medialaan.stievie.date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zennotix.android.medialaan.stievie.ui.time.NetworkTime;

/**
 * When the device clock is changed, the offset to network time is measured again.
 */
public final class TimeSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkTime.getInstance().syncTime();
    }
}
