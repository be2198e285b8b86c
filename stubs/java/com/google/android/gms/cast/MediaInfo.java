// Stand-in for Google's Cast SDK (play-services-cast): the media a receiver has loaded, known by
// its content id.
package com.google.android.gms.cast;

public final class MediaInfo {

    private final String contentId;
    private final String contentType;

    private MediaInfo(String contentId, String contentType) {
        this.contentId = contentId;
        this.contentType = contentType;
    }

    public String getContentId() {
        return contentId;
    }

    @Override
    public String toString() {
        return "MediaInfo[" + contentType + " " + contentId + "]";
    }

    public static final class Builder {
        private final String contentId;
        private String contentType;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(contentId, contentType);
        }
    }
}
