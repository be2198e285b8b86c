package com.branovex.utils;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Objects;

/**
 * Bundle helpers.
 */
public final class BundleUtil {

    private BundleUtil() {
    }

    /** Whether both are null, or hold the same keys with equal values (arrays by content). */
    public static boolean areEqual(Bundle first, Bundle second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (!first.keySet().equals(second.keySet())) {
            return false;
        }
        for (String key : first.keySet()) {
            Object a = first.get(key);
            Object b = second.get(key);
            if (a instanceof Bundle && b instanceof Bundle) {
                if (!areEqual((Bundle) a, (Bundle) b)) {
                    return false;
                }
            } else if (!Objects.deepEquals(a, b)) {
                return false;
            }
        }
        return true;
    }
}
