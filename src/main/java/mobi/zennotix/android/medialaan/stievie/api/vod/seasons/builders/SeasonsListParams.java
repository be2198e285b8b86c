/*
 * Parameters for listing a program's seasons, created only through the nested Builder, whose
 * setProgramId writes into the one instance that build hands back unchecked. validate throws
 * IllegalArgumentException when the program id is null or empty.
 */
package mobi.zennotix.android.medialaan.stievie.api.vod.seasons.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class SeasonsListParams implements Params{

    private String programId;

    public final String getProgramId() {
        return programId;
    }

    private SeasonsListParams() {
    }

    @Override
    public final void validate() {

        if (TextUtils.isEmpty(this.programId)) {
            throw new IllegalArgumentException("programId may not be null or empty.");
        }
    }

    public static class Builder implements ParamsBuilder {

        private final SeasonsListParams params = new SeasonsListParams();

        public Builder setProgramId(String programId) {
            params.programId = programId;
            return this;
        }

        @Override
        public SeasonsListParams build() {
            // Every call returns the same instance, so a later setProgramId still changes it.
            return params;
        }
    }

}
