/*
 * Tests an adapter item against its position and the item count.
 */
package mobi.zennotix.android.medialaan.stievie.ui.search;

public interface IndexPredicate<T> {
    boolean matches(int position, int itemCount, T item);
}
