/*
 * Result of CastReceiverDeserializer: that deserializer sets exactly one of the two parts and
 * leaves the other null, so each reader must null-check the part it uses.
 */
package mobi.zennotix.android.medialaan.stievie.cast.models.response;

public class CastReceiverResponse {

    private final CastReceiverMessage castReceiverMessage;
    private final CastReceiverError castReceiverError;

    public CastReceiverResponse(CastReceiverMessage castReceiverMessage, CastReceiverError castReceiverError) {
        this.castReceiverMessage = castReceiverMessage;
        this.castReceiverError = castReceiverError;
    }

    public CastReceiverMessage getCastReceiverMessage() {
        return castReceiverMessage;
    }

    public CastReceiverError getCastReceiverError() {
        return castReceiverError;
    }
}
