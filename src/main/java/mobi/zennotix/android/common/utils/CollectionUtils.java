package mobi.zennotix.android.common.utils;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe helpers for collections.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * True for a null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when both are null, or both hold equal elements in the same order.
     */
    public static boolean areEqual(Collection<?> first, Collection<?> second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * The item at position, or null when the list is null or the position is out of its range.
     */
    public static <T> T getItem(List<T> list, int position) {
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }
}
