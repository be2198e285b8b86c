/*
 * Carries one creative of an ad: its renditions, its parameters and a duration kept as a string.
 * Ad reads only the first creative, taking the duration and the first rendition's asset URL from
 * it.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Creative
{

    @SerializedName(value = "creativeId")
    private String creativeId;
    @SerializedName(value = "baseUnit")
    private String baseUnit;
    /**
     * Kept as text; Ad.getDuration parses it with Double.parseDouble, so a non-numeric value makes
     * that call throw.
     */
    @SerializedName(value = "duration")
    private String duration;
    @SerializedName(value = "creativeRenditions")
    private List<CreativeRendition> creativeRenditions;
    @SerializedName(value = "parameters")
    private List<Parameter>         parameters;


    public String getCreativeId()
    {
        return creativeId;
    }


    public String getBaseUnit()
    {
        return baseUnit;
    }


    public String getDuration()
    {
        return duration;
    }


    public List<CreativeRendition> getCreativeRenditions()
    {
        return creativeRenditions;
    }


    public List<mobi.zennotix.android.medialaan.stievie.api.ads.models.Parameter> getParameters()
    {
        return parameters;
    }
}
