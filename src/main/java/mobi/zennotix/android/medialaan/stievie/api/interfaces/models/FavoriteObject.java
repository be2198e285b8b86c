/*
 * Declares a single accessor for the string id used for favorites.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

public interface FavoriteObject
{
    String getFavoritesId();
}
