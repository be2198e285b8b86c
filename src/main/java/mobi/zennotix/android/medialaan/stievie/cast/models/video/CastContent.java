/*
 * Immutable description of what to cast, built through a nested builder. The static factories
 * preset the content type: video-on-demand content is keyed by id, and live content is keyed by
 * channel with live-to-live switched on. Callers can change the remaining fields with the
 * builder's setters before calling build, which copies the builder's fields into a new instance.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.video;

public final class CastContent {
    private final CastContentType type;
    private final String channel;
    private final String id;
    private final String title;
    private final int position;
    private boolean liveToLiveEnabled;

    private CastContent(CastContentType type, String channel, String id, String title, int position) {
        this.type = type;
        this.channel = channel;
        this.id = id;
        this.title = title;
        this.position = position;
    }

    /**
     * Delegates the five shared fields to the other constructor, so the flag is the only thing set
     * here.
     */
    private CastContent(CastContentType type, String channel, String id, String title, int position, boolean liveToLiveEnabled) {
        this(type, channel, id, title, position);
        this.liveToLiveEnabled = liveToLiveEnabled;
    }

    public final CastContentType getType() {
        return type;
    }

    /**
     * Returns the wire string of the type, for example "nearlive" for LIVE.
     */
    public final String getTypeName() {
        return type.getName();
    }

    public final String getChannel() {
        return channel;
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Sets the id from the argument; channel stays null unless setChannel is called later.
     */
    public static Builder newVodBuilder(String id, String title) {
        return new Builder(CastContentType.VOD, title).setId(id);
    }

    /**
     * The builder constructor has already set id to "current" for LIVE, so the id is "current"
     * unless setId replaces it.
     */
    public static Builder newLiveBuilder(String channel, String title) {
        return new Builder(CastContentType.LIVE, title).setChannel(channel).setLiveToLiveEnabled(true);
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Builder {
        private final CastContentType type;
        private final String title;
        private String channel;
        private String id;
        private int position;
        private boolean liveToLiveEnabled;

        /**
         * Position starts at -1 and stays there unless setPosition is called.
         */
        Builder(CastContentType type, String title) {
            this.type = type;
            this.title = title;
            this.position = -1;

            if (type == CastContentType.LIVE) {
                this.id = "current";
            }
        }

        public final Builder setId(String id) {
            this.id = id;
            return this;
        }

        public final Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public final Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public final Builder setLiveToLiveEnabled(boolean liveToLiveEnabled) {
            this.liveToLiveEnabled = liveToLiveEnabled;
            return this;
        }

        /**
         * Every setter returns this, so calls can be chained in any order before build. Each build
         * call creates a new CastContent from the builder's current values.
         */
        public final CastContent build() {
            return new CastContent(type, channel, id, title, position, liveToLiveEnabled);
        }
    }
}
