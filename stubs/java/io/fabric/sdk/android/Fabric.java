// Stand-in for the Fabric SDK host, which no registry here serves: it starts the kits it is given
// (here only the Crashlytics stand-in, which needs no start-up).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Kit " + kit.getClass().getSimpleName() + " started");
        }
    }
}
