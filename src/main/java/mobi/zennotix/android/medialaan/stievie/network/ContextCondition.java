/*
 * Asks whether something is available, given an Android Context.
 */
package mobi.zennotix.android.medialaan.stievie.network;

import android.content.Context;

public interface ContextCondition {
    boolean isAvailable(Context context);
}
