package mobi.zennotix.android.medialaan.stievie.api.interfaces;

import android.support.annotation.NonNull;

/**
 * This interface marks the implementation as classes for building parameters for retrieving objects from the API classes
 */
public interface ParamsBuilder
{
    /**
     * Create a concrete representation of the provided parameters
     *
     * @return an object holding all required parameters
     */
    @NonNull
    Params build();

}
