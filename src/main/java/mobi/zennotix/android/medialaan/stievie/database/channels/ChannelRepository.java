package mobi.zennotix.android.medialaan.stievie.database.channels;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import d.c_2;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.providers.ChannelsContentProvider;

/**
 * All operations are static and read or write through ChannelsContentProvider; the instance holds
 * no state.
 */
public final class ChannelRepository {
    private static ChannelRepository instance;

    public static ChannelRepository getInstance() {
        if (ChannelRepository.instance == null)
            ChannelRepository.instance = new ChannelRepository();

        return ChannelRepository.instance;
    }

    private ChannelRepository() {
        // Not available from outside
    }

    public static c_2<List<Channel>> getChannels(Context context, boolean observe) {
        if (context == null) {
            return c_2.a(new IllegalArgumentException("Concext may not be null."));
        }

        // observe is handed unchanged to CursorQuery.query.
        return CursorQuery.query(context, Channel.class, ChannelsContentProvider.contentUri, observe)
                // filter out within the scope of the authenticated user
                .d(UserRepository::filterChannels)
                .d();
    }

    /**
     * context is not checked here, so callers must pass a non-null one.
     */
    public static c_2<String> getChannelLogoUrl(Context context, String channelID) {
        if (TextUtils.isEmpty(channelID)) {
            return c_2.a(new IllegalArgumentException("channelId cannot be null or empty"));
        }

        // Looks the channel up by id appended to contentUri and uses only the first match. No
        // match and an empty logo URL both come back as IllegalArgumentException error values.
        return CursorQuery.query(context, Channel.class, Uri.withAppendedPath(ChannelsContentProvider.contentUri, channelID), true)
                .c(channels -> {
                    if (CollectionUtils.isEmpty(channels)) {
                        return c_2.a(new IllegalArgumentException("could not find channel with channel ID " + channelID));
                    }

                    return c_2.a(channels.get(0));
                })
                .c(channel -> {
                    final String channelLogoUrl = channel.getLogoUrl();
                    if (TextUtils.isEmpty(channelLogoUrl)) {
                        return c_2.a(new IllegalArgumentException("could not find channel logo URL for channel ID " + channelID));
                    } else {
                        return c_2.a(channelLogoUrl);
                    }
                });
    }

    public static c_2<Channel> getChannel(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return c_2.a(new IllegalArgumentException("channelId cannot be null or empty"));
        }

        // Uses nameUri with the id appended, not contentUri as in getChannelLogoUrl.
        return CursorQuery.query(context, Channel.class, Uri.withAppendedPath(ChannelsContentProvider.nameUri, id), true)
                .d(channels -> {
                    // A missing channel is thrown inside the mapping lambda rather than returned
                    // as an error value as in getChannelLogoUrl.
                    if (channels.size() <= 0)
                        throw new IllegalArgumentException("Could not find channel with id: " + id + " in the database.");

                    return channels.get(0);
                })
                .d();
    }

    public static c_2<Boolean> saveChannels(final Context context, final List<Channel> channels) {
        if (context == null) {
            return c_2.a(new IllegalStateException("Context may not be null."));
        }

        // An empty list is accepted and leads to a zero-length array being bulk inserted.
        if (channels == null) {
            return c_2.a(new IllegalStateException("Channels list may not be null."));
        }

        // emit the whole list as a single item
        return c_2.<List<Channel>>a(channels).d(channels1 -> {
            final ContentValues[] channelContentValues = new ContentValues[channels1.size()];
            for (int i = 0; i < channels1.size(); i++) {
                channelContentValues[i] = channels1.get(i).getContentValues();
            }

            final int changed = context.getContentResolver().bulkInsert(ChannelsContentProvider.contentUri, channelContentValues);
            // True only when the provider reports at least one inserted row.
            return changed > 0;
        });
    }
}
