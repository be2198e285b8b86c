/*
 * Keeps flags in memory in a Bundle. Once set, a flag reads true, and an unset flag reads false.
 */
package mobi.zennotix.android.medialaan.stievie.flags;

import android.os.Bundle;

public final class BundleFlagStore implements FlagStore {
	private final Bundle bundle = new Bundle();

	@Override
	public final void setFlag(String flag) {
		// No method removes a flag, so a set flag stays true for this store's lifetime.
		bundle.putBoolean(flag, true);
	}

	@Override
	public final boolean getFlag(String flag) {
		return bundle.getBoolean(flag);
	}
}
