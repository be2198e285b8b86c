// Stand-in for Firebase JobDispatcher's JobParameters (not served by any registry): what a running
// job's service is told about it.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    String getTag();

    Bundle getExtras();
}
