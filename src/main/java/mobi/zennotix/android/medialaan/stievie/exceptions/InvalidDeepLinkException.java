/*
 * Unchecked exception for a deep link that could not be handled, carrying the program id and
 * optional season and episode ids. getMessage appends those ids to the detail message, so a logged
 * failure shows which link caused it.
 */
package mobi.zennotix.android.medialaan.stievie.exceptions;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class InvalidDeepLinkException extends RuntimeException {
    @Nullable
    private final String       programId, seasonId, episodeId;

    /**
     * Program-only form: season and episode ids stay null, so getMessage leaves them out.
     */
    public InvalidDeepLinkException(@NonNull final String detailMessage, @NonNull final String programId) {
        this(detailMessage, programId, null, null);
    }

    public InvalidDeepLinkException(@NonNull final String detailMessage, @NonNull final String programId, @Nullable final String seasonId, @Nullable final String episodeId) {
        super(detailMessage);

        this.programId = programId;
        this.seasonId = seasonId;
        this.episodeId = episodeId;
    }

    /**
     * Builds e.g. "Not found for deep link with program id p1 and season id s2"; the season and
     * episode parts are skipped when TextUtils.isEmpty reports them null or empty.
     */
    @Override public final String getMessage() {
        final StringBuilder builder = new StringBuilder(super.getMessage());

        builder.append(" for deep link with program id ").append(programId);

        if(!TextUtils.isEmpty(seasonId)) {
            builder.append(" and season id ").append(seasonId);
        }

        if(!TextUtils.isEmpty(episodeId)) {
            builder.append(" and episode id ").append(episodeId);
        }

        return builder.toString();
    }
}
