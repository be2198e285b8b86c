/*
 * Holds the query values for a broadcasts list request. The nested Builder fills them, and the
 * getters read them back. The Builder creates one private instance up front, and each setter
 * writes straight into it, so build returns that same object every time and later setter calls
 * still change it. Channel ids and selection values are joined into one comma-separated string,
 * and an empty from or until is stored as null. validate rejects a request with no channels; it
 * checks no other field.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.builders;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.common.utils.CollectionUtils;
import mobi.zennotix.android.medialaan.stievie.api.channels.models.Channel;
import mobi.zennotix.android.medialaan.stievie.api.epg.builders.enums.TimeSelectionMode;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.Params;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.ParamsBuilder;

public final class BroadcastsListParams implements Params {

    private String channels;
    private String from;
    private String until;

    private String filter;
    private String imageResolutions;
    /**
     * Defaults to START_TIME, so getTimeSelectionMode yields "startTime" unless the Builder sets
     * another mode. The getter calls getValue on this field, so it must not be set to null.
     */
    private TimeSelectionMode timeSelectionMode = TimeSelectionMode.START_TIME;
    private String scheduleDay;
    private String episodeId;
    private String programId;
    private String selection;

    private BroadcastsListParams() {}

    @Override
    public void validate() {
        // Both null and "" fail here, so setChannels() called with no arguments, which joins to
        // "", is still rejected.
        if (TextUtils.isEmpty(channels)) {
            throw new IllegalArgumentException("channels may not be empty.");
        }
    }

    public String getFrom() {
        return from;
    }

    public String getUntil() {
        return until;
    }

    public String getChannels() {
        return channels;
    }

    public String getFilter() {
        return filter;
    }

    public String getImageResolutions() {
        return imageResolutions;
    }

    public String getTimeSelectionMode() {
        return timeSelectionMode.getValue();
    }

    public String getScheduleDay() {
        return scheduleDay;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getProgramId() {
        return programId;
    }

    public String getSelection() {
        return selection;
    }

    public static class Builder implements ParamsBuilder {

        private final BroadcastsListParams params = new BroadcastsListParams();

        @Override
        public BroadcastsListParams build() {
            return params;
        }

        public Builder setFrom(String from) {
            // Empty text becomes null, so an empty from and a from that was never set look the
            // same to getFrom.
            this.params.from = TextUtils.isEmpty(from) ? null : from;
            return this;
        }

        public Builder setFilter(String filter) {
            this.params.filter = filter;
            return this;
        }

        public Builder setImageResolutions(String resolutions) {
            this.params.imageResolutions = resolutions;
            return this;
        }

        public Builder setUntil(String until) {
            this.params.until = TextUtils.isEmpty(until) ? null : until;
            return this;
        }

        public Builder setChannels(List<Channel> channels) {

            // A null or empty list leaves any earlier channels value untouched rather than
            // clearing it. For example, channels with ids "1" and "2" give "1,2".
            if (!CollectionUtils.isEmpty(channels)) {
                List<String> channelIds = new ArrayList<>();
                for (Channel channel : channels) {
                    channelIds.add(channel.getId());
                }

                this.params.channels = TextUtils.join(",", channelIds);
            }
            return this;
        }

        public Builder setChannels(String... channelIds) {
            this.params.channels = TextUtils.join(",", channelIds);
            return this;
        }

        public Builder setTimeSelectionMode(TimeSelectionMode timeSelectionMode) {
            this.params.timeSelectionMode = timeSelectionMode;
            return this;
        }

        public Builder setScheduleDay(String scheduleDay) {
            this.params.scheduleDay = scheduleDay;
            return this;
        }

        public Builder setEpisodeId(String episodeId) {
            this.params.episodeId = episodeId;
            return this;
        }

        public Builder setProgramId(String programId) {
            this.params.programId = programId;
            return this;
        }

        public Builder setSelection(String... selection) {
            // A null array clears selection. setSelection() with no arguments stores "" instead,
            // and ("a", "b") stores "a,b".
            if (selection != null) {
                this.params.selection = TextUtils.join(",", selection);
            } else {
                this.params.selection = null;
            }
            return this;
        }
    }
}
