package mobi.zennotix.android.medialaan.stievie.api.interfaces;

/**
 * This interface marks the implementation as classes holding parameters, built by a {@link mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder}
 */
public interface Params
{
    /**
     * This method will verify that all required parameters are set or throw an exception
     */
    void validate();
}
