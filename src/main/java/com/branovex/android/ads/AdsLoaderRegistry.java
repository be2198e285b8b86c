package com.branovex.android.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A registry containing ads loader providers.
 */
public final class AdsLoaderRegistry {

    /**
     * Static and shared by all callers of this class.
     */
    private static List<AdsLoaderProvider> providers = new ArrayList<>();

    /**
     * @return a list of all providers
     */
    public static List<AdsLoaderProvider> getProviders() {
        // A read-only view: callers cannot add to it, but it still reflects later changes to this
        // list.
        return Collections.unmodifiableList(providers);
    }
}
