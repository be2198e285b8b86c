/*
 * Immutable key holding an enabled flag, a title and an id. Equality and hashing use all three
 * fields, so keys that differ only in the flag are distinct.
 */
package mobi.zennotix.android.medialaan.stievie.pvr.models;

public final class RecordingKey {
    public final boolean enabled;
    public final String  title;
    public final String  id;

    public RecordingKey(final boolean enabled, final String title, final String id) {
        this.enabled = enabled;
        this.title = title;
        this.id = id;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final RecordingKey that = (RecordingKey) o;

        if (enabled != that.enabled) {
            return false;
        }
        if (!title.equals(that.title)) {
            return false;
        }
        return id.equals(that.id);
    }

    @Override
    public final int hashCode() {
        // Starts from 1 or 0 for the flag, then folds in the title and id hashes with the
        // multiplier 31.
        int result = (enabled ? 1 : 0);
        result = 31 * result + title.hashCode();
        result = 31 * result + id.hashCode();
        return result;
    }
}
