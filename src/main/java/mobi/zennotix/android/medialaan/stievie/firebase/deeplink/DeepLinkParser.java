package mobi.zennotix.android.medialaan.stievie.firebase.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;

/**
 * This class allows to identify some component details from a deep link that is being parsed.
 *      This can be a 'program deep link' {/detail/.../program/{PROGRAM_ID}[/{SEASON_ID}[/{EPISODE_ID}]]}
 *      or an 'episode deep link' {/detail/.../episode/{EPISODE_ID}}
 */

public final class DeepLinkParser {

    public static final class ParseResult {
        public boolean isDetail, isProgram, isEpisode;
    }

    /**
     * Never returns null. A null, empty or out-of-range path gives all flags false.
     */
    @NonNull public static ParseResult parse(@Nullable final Uri uri) {
        final ParseResult result = new ParseResult();

        if(uri == null || TextUtils.isEmpty(uri.getPath())) {
            return result;
        }

        // For example, /detail/x/program/12/3/45 has six segments and sets isDetail and isProgram.
        // The segment at index 1 is never checked.
        final List<String> pathSegments = uri.getPathSegments();

        // Only paths of 4 to 6 segments are handled
        if(CollectionUtils.isEmpty(pathSegments) || !(pathSegments.size() - 1 >= 3 && pathSegments.size() - 1 <= 5)) {
            return result;
        }

        // index 0 is the path
        result.isDetail = "detail".equals(pathSegments.get(0));

        // index 2 is the content type
        result.isProgram = !CollectionUtils.isEmpty(pathSegments) &&
                            pathSegments.size() - 1 >= 3 && pathSegments.size() - 1 <= 5 &&
                            "program".equals(pathSegments.get(2));

        // Episode links need exactly four segments, e.g. /detail/x/episode/45.
        result.isEpisode = !CollectionUtils.isEmpty(pathSegments) &&
                            pathSegments.size() - 1 == 3 &&
                            "episode".equals(pathSegments.get(2));

        return result;
    }
}
