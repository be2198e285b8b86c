/*
 * Declares a single accessor exposing a Blackout model from the epg package.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.Blackout;

public interface BlackoutObject
{
    Blackout getBlackout();
}
