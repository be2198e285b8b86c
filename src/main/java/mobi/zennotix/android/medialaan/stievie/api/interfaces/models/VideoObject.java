/*
 * Declares the descriptive data of a parcelable video with a typed image list: text fields for
 * title, program, season, episode, genre, nicams and channel, long values for duration and
 * broadcast start and end, its seasons typed by the second parameter S, a geoblock flag and a
 * Status.
 */
package mobi.zennotix.android.medialaan.stievie.api.interfaces.models;

import java.util.List;

import mobi.zennotix.android.common.utils.ITPParcelable;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;

public interface VideoObject<I extends ImageObject, S extends SeasonObject> extends ITPParcelable, ImageListObject<I>
{
    String getTitle();

    String getDescription();

    long getDuration();

    long getBroadcastDate();

    String getSeason();

    String getEpisodeNumber();

    String getProgramName();

    String getProgramOID();

    List<S> getSeasons();

    String getSeasonId();

    String getEpisodeId();

    String getGenre();

    String getNicams();

    String getChannel();

    boolean isGeoblocked();

    String getParentSeriesOID();

    Status getStatus();

    long getBroadcastEndDate();
}
