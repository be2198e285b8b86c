/*
 * Wraps channel reads and writes against ChannelsContentProvider in RxJava Observables, using only
 * static methods. Queries go through CursorQuery, which yields lists of Channel rows. The read
 * methods narrow each list to one item or field, or pass it through the user's channel filter, and
 * report missing data as error emissions rather than thrown exceptions. Writes convert each
 * Channel to ContentValues inside a map step, so nothing reaches the ContentResolver until the
 * returned Observable is subscribed.
 */
package mobi.zennotix.android.medialaan.stievie.database.channels;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import rx.Observable;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.database.query.CursorQuery;
import mobi.zennotix.android.medialaan.stievie.providers.ChannelsContentProvider;

public final class ChannelRepository {
    private static ChannelRepository instance;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static ChannelRepository getInstance() {
        if (ChannelRepository.instance == null)
            ChannelRepository.instance = new ChannelRepository();

        return ChannelRepository.instance;
    }

    private ChannelRepository() {
        // Not available from outside
    }

    /**
     * A null context comes back as an error emission, so callers handle it in onError. The observe
     * flag goes straight to CursorQuery, and each emitted list is narrowed by
     * UserRepository.filterChannels. distinctUntilChanged then drops a list equal to the previous
     * one, so identical results do not re-notify subscribers.
     */
    public static Observable<List<Channel>> getChannels(Context context, boolean observe) {
        if (context == null) {
            return Observable.error(new IllegalArgumentException("Concext may not be null."));
        }

        return CursorQuery.query(context, Channel.class, ChannelsContentProvider.contentUri, observe)
                // filter out within the scope of the authenticated user
                .map(UserRepository::filterChannels)
                .distinctUntilChanged();
    }

    public static Observable<String> getChannelLogoUrl(Context context, String channelID) {
        if (TextUtils.isEmpty(channelID)) {
            return Observable.error(new IllegalArgumentException("channelId cannot be null or empty"));
        }

        // Appends the channel id to contentUri to select one row. An empty result becomes an
        // error; otherwise only the first channel is used.
        return CursorQuery.query(context, Channel.class, Uri.withAppendedPath(ChannelsContentProvider.contentUri, channelID), true)
                .flatMap(channels -> {
                    if (CollectionUtils.isEmpty(channels)) {
                        return Observable.error(new IllegalArgumentException("could not find channel with channel ID " + channelID));
                    }

                    return Observable.just(channels.get(0));
                })
                .flatMap(channel -> {
                    final String channelLogoUrl = channel.getLogoUrl();
                    if (TextUtils.isEmpty(channelLogoUrl)) {
                        return Observable.error(new IllegalArgumentException("could not find channel logo URL for channel ID " + channelID));
                    } else {
                        return Observable.just(channelLogoUrl);
                    }
                });
    }

    public static Observable<Channel> getChannel(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return Observable.error(new IllegalArgumentException("channelId cannot be null or empty"));
        }

        // Looks up by nameUri with the id appended, not by contentUri as getChannelLogoUrl does.
        // An empty list makes the map throw, and Rx delivers that as onError.
        return CursorQuery.query(context, Channel.class, Uri.withAppendedPath(ChannelsContentProvider.nameUri, id), true)
                .map(channels -> {
                    if (channels.size() <= 0)
                        throw new IllegalArgumentException("Could not find channel with id: " + id + " in the database.");

                    return channels.get(0);
                })
                .distinctUntilChanged();
    }

    public static Observable<Boolean> saveChannels(final Context context, final List<Channel> channels) {
        if (context == null) {
            return Observable.error(new IllegalStateException("Context may not be null."));
        }

        if (channels == null) {
            return Observable.error(new IllegalStateException("Channels list may not be null."));
        }

        // emit the whole list as a single item
        return Observable.<List<Channel>>just(channels).map(channels1 -> {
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
