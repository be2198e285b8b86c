/*
 * Declares a read and write pair for one string token value.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces;

public interface TokenRepository
{
    String getToken();

    void setToken(String value);
}
