/*
 * Immutable pairing of a channel with its EPG productions, with value-based equality.
 */
package mobi.zennotix.android.medialaan.stievie.database.epg.models;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgProduction;

public final class ChannelProductions {
    public final Channel channel;
    public final List<EpgProduction> productions;

    public ChannelProductions(Channel channel, List<EpgProduction> productions) {
        this.channel = channel;
        this.productions = productions;
    }

    @Override
    public final int hashCode() {
        // Sums the two hash codes, so both fields must be non-null when this is called.
        return channel.hashCode() + productions.hashCode();
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public final boolean equals(Object cmp) {
        if (cmp == null || !(cmp instanceof ChannelProductions)) {
            return false;
        }

        final ChannelProductions other = (ChannelProductions) cmp;
        // A null channel on either side makes the objects unequal, even two objects that both have
        // null channels. Otherwise channels must be equal and productions are compared through
        // CollectionUtils.areEqual.
        if (channel == null || other.channel == null) {
            return false;
        }

        return channel.equals(other.channel) && CollectionUtils.areEqual(productions, other.productions);
    }
}
