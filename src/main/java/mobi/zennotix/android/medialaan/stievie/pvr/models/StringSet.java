package mobi.zennotix.android.medialaan.stievie.pvr.models;

import java.util.HashSet;
import java.util.Set;

public final class StringSet {
    public final Set<String> values = new HashSet<>();

    /**
     * Copies the set into an array of exactly its size; element order follows the HashSet and is
     * unspecified.
     */
    public final String[] toArray() {
        final String[] array = new String[values.size()];
        values.toArray(array);
        return array;
    }
}
