/*
 * Gson model of an API error body, with helpers that build it from a failed Retrofit call and
 * classify each listed error. parse accepts a Throwable, keeps only HttpException, reads its error
 * body as JSON and returns null on any other input or failure. Each Error maps to an ErrorType
 * whose title and body are string resources for showing the problem.
 * areMaxConcurrentStreamsReached checks whether any listed error has that one type.
 */
package mobi.zennotix.android.medialaan.stievie.api.errors;

import be.stievie.R;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorResponse {
    @SerializedName(value = "error")
    ErrorResponse.ErrorDefinition errorDefinition;

    public ErrorDefinition getErrorDefinition() {
        return errorDefinition;
    }

    /**
     * True as soon as one listed error classifies as MAX_CONCURRENT_STREAMS_REACHED; a missing
     * definition or an empty errors list gives false.
     */
    public boolean areMaxConcurrentStreamsReached() {
        ErrorResponse.ErrorDefinition errorDefinition = getErrorDefinition();
        if (errorDefinition != null) {
            for (ErrorResponse.Error error : errorDefinition.getErrors()) {
                if (error.getErrorType() == ErrorType.MAX_CONCURRENT_STREAMS_REACHED) {
                    return true;
                }
            }
        }

        return false;
    }

    public static ErrorResponse parse(Throwable throwable) {
        if (throwable != null && throwable instanceof HttpException) {
            return parse(((HttpException) throwable));
        } else {
            return null;
        }
    }

    public static ErrorResponse parse(HttpException httpException) {
        try {
            // OkHttp lets a response body be read only once, so string() consumes it here; a
            // missing body or unparsable JSON throws inside the try and ends in null.
            return JsonUtils.fromJson(httpException.response().errorBody().string(), ErrorResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static class Error {
        @SerializedName(value = "domain")
        String domain;

        @SerializedName(value = "reason")
        String reason;

        @SerializedName(value = "message")
        String message;

        @SerializedName(value = "locationType")
        String locationType;

        @SerializedName(value = "location")
        String location;

        /**
         * These getters turn absent JSON fields into empty strings, so ErrorType matching never
         * receives a null reason or message.
         */
        public String getDomain() {
            return domain != null ? domain : "";
        }

        public String getReason() {
            return reason != null ? reason : "";
        }

        public String getMessage() {
            return message != null ? message : "";
        }

        public String getLocationType() {
            return locationType != null ? locationType : "";
        }

        public String getLocation() {
            return location != null ? location : "";
        }

        public ErrorType getErrorType() {
            return ErrorType.parse(this);
        }
    }

    public static class ErrorDefinition {
        @SerializedName(value = "code")
        int code;

        @SerializedName(value = "message")
        String message;

        @SerializedName(value = "errors")
        List<ErrorResponse.Error> errors;

        public String getMessage() {
            return message != null ? message : "";
        }

        public int getCode() {
            return code;
        }

        public List<ErrorResponse.Error> getErrors() {
            return errors != null ? errors : new ArrayList<>();
        }
    }

    /**
     * OTHER sits last with an empty reason and message, so it matches any error; because parse
     * checks values in declaration order, OTHER is the fallback once every specific type has
     * failed.
     */
    public enum ErrorType {
        EXPIRED("episodeExpired", "", R.string.player_episode_expired_title, R.string.player_episode_expired_body),
        NOT_LIVE_YET("episodeNotStarted", "did not start airing yet", R.string.player_error_notliveyet_title, R.string.player_error_notliveyet_body),
        NOT_AVAILABLE("episodeNotAvailable", "", R.string.player_error_title, R.string.player_error_body),
        MAX_CONCURRENT_STREAMS_REACHED("maximumConcurrentStreamsReached", "", R.string.player_error_maximumConcurrentStreamsReached_title, R.string.player_error_maximumConcurrentStreamsReached_body),
        OTHER("", "", R.string.player_error_title, R.string.player_error_body);

        private final String reason;
        private final String message;
        private final int title;
        private final int body;

        ErrorType(String reason, String message, int title, int body) {
            this.reason = reason;
            this.message = message;
            this.title = title;
            this.body = body;
        }

        /**
         * Example: reason episodeNotStarted with message "Episode did not start airing yet"
         * matches NOT_LIVE_YET. The same reason with a message lacking that phrase fails
         * NOT_LIVE_YET, fails every other reason and lands on OTHER.
         */
        public static ErrorType parse(ErrorResponse.Error error) {
            for (ErrorType errorType : ErrorType.values()) {
                if (isOfType(error, errorType)) {
                    return errorType;
                }
            }
            return OTHER;
        }

        public final int getTitle() {
            return title;
        }

        public final int getBody() {
            return body;
        }

        /**
         * An empty reason or message in the type means that part is not checked. A non-empty
         * reason must equal the error's reason exactly, while a non-empty message only has to
         * occur somewhere inside the error's message.
         */
        private static boolean isOfType(ErrorResponse.Error error, ErrorType supposedType) {
            boolean reasonsMatch = true;
            if (supposedType.reason != null && !supposedType.reason.isEmpty()) {
                reasonsMatch = supposedType.reason.equals(error.getReason());
            }
            boolean messagesMatch = true;
            if (supposedType.message != null && !supposedType.message.isEmpty() && error.getMessage() != null) {
                messagesMatch = error.getMessage().contains(supposedType.message);
            }
            return reasonsMatch && messagesMatch;
        }
    }
}
