package mobi.zennotix.android.medialaan.stievie.activities.player;

import android.content.Context;
import android.content.Intent;

import mobi.zennotix.android.medialaan.stievie.api.vod.videos.models.VideoItem;

/**
 * Hosts the VOD player fragment for an HLS item (no DRM); the same screen as the DASH player.
 */
public class HlsPlayerActivity extends DashDrmPlayerActivity {

    public static Intent createIntent(final Context context, final VideoItem item, final String actionSource) {
        return fill(new Intent(context, HlsPlayerActivity.class), item, null, actionSource);
    }
}
