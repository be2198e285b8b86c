/*
 * Describes one rendition of a creative: its size, bitrate, preference and API as strings, plus
 * the asset that holds the media. Unlike the other ad models it has a setter for every field, so
 * its values can be replaced after Gson fills them.
 */
package mobi.zennotix.android.medialaan.stievie.api.ads.models;

import com.google.gson.annotations.SerializedName;

public class CreativeRendition
{

    @SerializedName(value = "creativeRenditionId")
    private String  creativeRenditionId;
    @SerializedName(value = "preference")
    private String  preference;
    @SerializedName(value = "creativeApi")
    private String  creativeApi;
    /**
     * Width, height and bitrate stay as raw strings, and this class never parses or checks them,
     * so callers must convert them.
     */
    @SerializedName(value = "width")
    private String  width;
    @SerializedName(value = "height")
    private String  height;
    @SerializedName(value = "bitrate")
    private String  bitrate;
    /**
     * Ad.getUrl reads this asset only from the first rendition of the first creative, and returns
     * null when it is missing.
     */
    @SerializedName(value = "asset")
    private Asset   asset;

    public String getCreativeRenditionId()
    {
        return creativeRenditionId;
    }


    public void setCreativeRenditionId(String creativeRenditionId)
    {
        this.creativeRenditionId = creativeRenditionId;
    }


    public String getCreativeApi()
    {
        return creativeApi;
    }


    public void setCreativeApi(String creativeApi)
    {
        this.creativeApi = creativeApi;
    }


    public String getWidth()
    {
        return width;
    }


    public void setWidth(String width)
    {
        this.width = width;
    }


    public String getHeight()
    {
        return height;
    }


    public void setHeight(String height)
    {
        this.height = height;
    }


    public String getPreference()
    {
        return preference;
    }


    public void setPreference(String preference)
    {
        this.preference = preference;
    }


    public String getBitrate()
    {
        return bitrate;
    }


    public void setBitrate(String bitrate)
    {
        this.bitrate = bitrate;
    }


    public Asset getAsset()
    {
        return asset;
    }


    public void setAsset(Asset asset)
    {
        this.asset = asset;
    }
}
