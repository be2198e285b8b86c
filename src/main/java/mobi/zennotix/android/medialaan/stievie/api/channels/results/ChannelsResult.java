/*
 * Gson-mapped envelope of the channels API reply: a request part echoing the API key, and a
 * response part carrying the channel list. getChannels flattens the list into a new list and
 * returns it empty when either part is absent. getContentValues turns each channel into a database
 * row, for bulk insertion.
 */
package mobi.zennotix.android.medialaan.stievie.api.channels.results;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;

public class ChannelsResult
{
    @SerializedName("request")
    private ChannelsRequest request;
    @SerializedName("response")
    private ChannelsResponse response;

    public ChannelsRequest getRequest()
    {
        return request;
    }

    public ChannelsResponse getResponse()
    {
        return response;
    }

    public List<Channel> getChannels()
    {
        // A fresh list is built, so callers may change it without touching the parsed response.
        List<Channel> channelList = new ArrayList<>();
        if (this.response != null)
        {
            channelList.addAll(response.getChannels());
        }

        return channelList;
    }

    public ContentValues[] getContentValues()
    {
        List<ContentValues> contentValuesList = new ArrayList<>();
        List<Channel> channelList = getChannels();

        for (Channel channel : channelList)
        {
            contentValuesList.add(channel.getContentValues());
        }

        // The array is sized to the list, so toArray fills it in place and returns it; no channels
        // gives an empty array.
        ContentValues[] contentValues = new ContentValues[contentValuesList.size()];
        contentValuesList.toArray(contentValues);

        return contentValues;
    }

    public static class ChannelsRequest
    {
        @SerializedName("apikey")
        private String apiKey;

        public String getApiKey()
        {
            return apiKey;
        }
    }

    public static class ChannelsResponse
    {
        @SerializedName("channels")
        private List<Channel> channels;

        public List<Channel> getChannels()
        {
            // When the JSON had no channels key, an empty list stands in, so callers can loop
            // without a null check.
            return channels != null ? channels : new ArrayList<Channel>();
        }
    }
}
