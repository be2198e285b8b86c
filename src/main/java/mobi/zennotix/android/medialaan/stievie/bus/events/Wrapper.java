package mobi.zennotix.android.medialaan.stievie.bus.events;

/**
 * A bus event wrapper.
 *
 * @param <T> The type of value that will be received from the wrapper.
 */

public abstract class Wrapper<T> {

    // <editor-fold desc="Fields">

    public T value;

    // </editor-fold>

    // <editor-fold desc="Constructors">

    public Wrapper(T value) {
        // value is public and stored as given. Nothing here checks it for null.
        this.value = value;
    }

    // </editor-fold>

}
