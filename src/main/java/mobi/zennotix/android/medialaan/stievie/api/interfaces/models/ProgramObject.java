package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

/**
 * Interface for representing a program in the API classes
 */
public interface ProgramObject
{
    /**
     * Identifier of the program in the API.
     */
    String getId();

    String getTitle();
}
