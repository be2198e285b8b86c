/*
 * Builds the ad tracking channel string from the user's subscription tier, the device layout and
 * an optional channel name.
 */
package mobi.zennotix.android.medialaan.stievie.advertising.schedule;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;

public final class ChannelNameResolver {

    public static String resolveChannelName(final Context context, @Nullable String channelName) {
        GigyaUser gigyaUser = UserRepository.getInstance().getUser();
        // A missing user counts as non-premium.
        final boolean premiumSubscription = gigyaUser != null && gigyaUser.hasPremiumSubscription();

        final boolean tabletLayout = context.getResources().getBoolean(R.bool.tablet_layout);

        // Matching below ignores case, but only the two special names are rewritten, and other
        // names keep their case. Examples for a non-premium phone user: null gives
        // stievie_phone_android_default and kzoom gives stievie_vtmkzoom_phone_android_default. A
        // premium user with vtm gets stieviepre_vtm_phone_android_default.
        String channel = TextUtils.isEmpty(channelName) ? "" : "_" + channelName;
        if ("_kzoom".equalsIgnoreCase(channel)) {
            channel = "_vtmkzoom";
        }

        // Build the channel name e.g.stievie_vtm_tablet_android_default
        // If the channel is _2be it should be changed to _q2
        String trackingChannel = premiumSubscription ? "stieviepre{channel}_phone_android_default" : "stievie{channel}_phone_android_default";

        // Tablet
        if (tabletLayout) {
            trackingChannel = premiumSubscription ? "stieviepre{channel}_tablet_android_default" : "stievie{channel}_tablet_android_default";
        }

        trackingChannel = trackingChannel.replace("{channel}", "_2be".equalsIgnoreCase(channel) ? "_q2" : channel);

        return trackingChannel;
    }

}
