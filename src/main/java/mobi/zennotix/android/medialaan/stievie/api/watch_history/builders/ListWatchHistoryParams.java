/*
 * Holds the query values for listing watch history, plus a builder that writes straight into one
 * params instance. build returns that same instance every time, so setters called later change the
 * already built object. The pagination updates made through getBuilder rely on this. validate only
 * requires uid and subProfileId.
 */
package mobi.zennotix.android.medialaan.stievie.api.watch_history.builders;

import android.text.TextUtils;

import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;
import mobi.zennotix.android.medialaan.stievie.api.vod.videos.builders.enums.SortDirection;
import mobi.zennotix.android.medialaan.stievie.api.vod.videourl.builders.enums.Field;

public class ListWatchHistoryParams implements Params {

    /**
     * Back-reference that lets callers keep editing these params after build.
     */
    protected final Builder builder;

    protected String uid;
    protected String subProfileId;
    protected String type;
    protected String fields;
    protected String ids;
    /**
     * Both stay 0 until a setter changes them.
     */
    protected int offset;
    protected int limit;
    protected String sort;
    protected String sortOrder;

    protected ListWatchHistoryParams(Builder builder) {
        this.builder = builder;
    }

    public String getUid() {
        return uid;
    }

    public String getSubProfileId() {
        return subProfileId;
    }

    public String getType() {
        return type;
    }

    public String getFields() {
        return fields;
    }

    public String getIds() {
        return ids;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public String getSort() {
        return sort;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public Builder getBuilder() {
        return builder;
    }

    @Override
    public void validate() {
        // TextUtils.isEmpty rejects both null and the empty string.
        if (TextUtils.isEmpty(uid)) throw new IllegalArgumentException("Uid may not be empty.");
        if (TextUtils.isEmpty(subProfileId)) throw new IllegalArgumentException("SubProfileId may not be empty.");
    }

    public static class Builder implements ParamsBuilder {

        protected ListWatchHistoryParams params;

        /**
         * The params object is created once here, and every setter changes it in place.
         */
        public Builder() {
            this.params = new ListWatchHistoryParams(this);
        }

        @Override
        public ListWatchHistoryParams build() {
            return params;
        }

        public Builder setUid(String uid) {
            this.params.uid = uid;
            return this;
        }

        public Builder setSubProfileId(String subProfileId) {
            this.params.subProfileId = subProfileId;
            return this;
        }

        public Builder setType(String type) {
            this.params.type = type;
            return this;
        }

        public Builder setFields(Field... fields) {
            // Joins each element's toString with commas, so two fields become one value such as
            // "A,B". A null argument clears the value, while an empty array gives an empty string.
            this.params.fields = fields == null ? null : TextUtils.join(",", fields);
            return this;
        }

        public Builder setIds(String... ids) {
            // Uses the same comma joining as setFields, so ids "a" and "b" are sent as "a,b".
            this.params.ids = ids == null ? null : TextUtils.join(",", ids);
            return this;
        }

        public Builder setOffset(int offset) {
            this.params.offset = offset;
            return this;
        }

        public Builder setLimit(int limit) {
            this.params.limit = limit;
            return this;
        }

        public Builder setSort(String sort) {
            this.params.sort = sort;
            return this;
        }

        public Builder setSortOrder(SortDirection sortOrder) {
            // Stores the enum's getValue() string rather than its name, and null clears it.
            this.params.sortOrder = sortOrder == null ? null : sortOrder.getValue();
            return this;
        }
    }
}
