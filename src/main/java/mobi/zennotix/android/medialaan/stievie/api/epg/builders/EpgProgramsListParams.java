/*
 * Holds the program ids and an optional time window for a programs list request, filled through
 * the nested Builder. The ids are stored as one comma-separated string, and the window bounds as
 * text produced by IsoDateParser.formatIso. The Builder writes into a single instance that build
 * returns, and validate only insists on program ids.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.builders;

import android.text.TextUtils;

import java.util.List;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;
import mobi.zennotix.android.medialaan.stievie.date.IsoDateParser;

public final class EpgProgramsListParams implements Params {

    private String programIds;
    private String from;
    private String to;

    private EpgProgramsListParams() {
    }

    public String getProgramIds() {
        return this.programIds;
    }

    public String getFrom() {
        return this.from;
    }

    public String getTo() {
        return this.to;
    }

    @Override
    public void validate() {
        if (TextUtils.isEmpty(this.programIds)) {
            throw new IllegalArgumentException("Program Ids may not be empty.");
        }
    }

    public final static class Builder implements ParamsBuilder {

        private final EpgProgramsListParams params;

        public Builder() {
            this.params = new EpgProgramsListParams();
        }

        public Builder setProgramIds(List<String> programIds) {
            // A null list leaves the current ids unchanged, unlike the varargs overload, where
            // null clears them. Otherwise the list is copied to an array and joined there, so
            // ["7", "9"] gives "7,9".
            if (programIds != null) {
                String[] programIdArray = new String[programIds.size()];
                programIds.toArray(programIdArray);
                return setProgramIds(programIdArray);
            } else {
                return this;
            }
        }

        public Builder setProgramIds(String... programIds) {
            this.params.programIds = programIds == null ? null : TextUtils.join(",", programIds);
            return this;
        }

        public Builder setFrom(long from) {
            // from and to have no default and stay null until these setters are called.
            this.params.from = IsoDateParser.formatIso(from);
            return this;
        }

        public Builder setTo(long to) {
            this.params.to = IsoDateParser.formatIso(to);
            return this;
        }

        @Override
        public EpgProgramsListParams build() {
            return this.params;
        }

    }

}
