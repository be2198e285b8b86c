/*
 * Pairs a Channel with its current EPG broadcast so both can travel through a Parcel. The static
 * combine method matches broadcasts to channels by channel id and keeps only the channels that
 * have a match.
 */
package mobi.zennotix.android.medialaan.stievie.database.channels.models;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.common.utils.ParcelableCreator;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;

public class LiveChannel extends Channel {
    public static final ParcelableCreator<LiveChannel> CREATOR = new ParcelableCreator<>(LiveChannel.class);

    public EpgBroadcast epgBroadcast;

    public LiveChannel() {
        // Needed by CREATOR
    }

    private LiveChannel(Channel channel, EpgBroadcast epgBroadcast) {
        super(channel);

        this.epgBroadcast = epgBroadcast;
    }

    @Override
    public void readFromParcel(Parcel source) {
        // Reads the superclass fields first and then the broadcast, the same order writeToParcel
        // uses; changing one order without the other misreads the parcel.
        super.readFromParcel(source);
        epgBroadcast = source.readParcelable(EpgBroadcast.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(epgBroadcast, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LiveChannel) {
            // Only LiveChannel instances can match. The broadcast is not compared, so two live
            // channels that are equal as channels are equal whatever their broadcasts.
            return this == o || super.equals(o);
        } else {
            return false;
        }
    }

    public static List<LiveChannel> combineWithBroadcasts(List<Channel> channels, List<EpgBroadcast> broadcasts) {
        ArrayList<LiveChannel> liveChannels = new ArrayList<>();

        // A null or empty input on either side yields an empty list, never null.
        if (CollectionUtils.isEmpty(channels)) {
            return liveChannels;
        }

        if (CollectionUtils.isEmpty(broadcasts)) {
            return liveChannels;
        }

        for (Channel channel : channels) {
            final EpgBroadcast broadcast = EpgBroadcast.findByChannelId(broadcasts, channel.getId());

            // Channels without a matching broadcast are dropped, and the output keeps the order of
            // channels.
            if (broadcast != null) {
                liveChannels.add(new LiveChannel(channel, broadcast));
            }
        }

        return liveChannels;
    }
}
