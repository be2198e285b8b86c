package mobi.zennotix.android.medialaan.stievie.fragments.live.model;

/**
 * Key made of a channel id and a timestamp.
 */
public final class ChannelKey {

    /**
     * equals and hashCode are not overridden, so equality is identity.
     */
    public final String channelId;

    public final long timestamp;

    public ChannelKey(String channelId, long timestamp) {
        this.channelId = channelId;
        this.timestamp = timestamp;
    }
}
