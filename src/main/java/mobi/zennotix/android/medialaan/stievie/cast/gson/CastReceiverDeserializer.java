/*
 * Gson deserializer that turns a receiver JSON object into a CastReceiverResponse holding either a
 * message or an error, chosen by the object's type field. The chosen half is parsed by JsonUtils
 * from the element's JSON text, and the other half stays null.
 */
package mobi.zennotix.android.medialaan.stievie.cast.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import mobi.zennotix.android.medialaan.stievie.cast.models.response.CastReceiverError;
import mobi.zennotix.android.medialaan.stievie.cast.models.response.CastReceiverMessage;
import mobi.zennotix.android.medialaan.stievie.cast.models.response.CastReceiverResponse;
import mobi.zennotix.android.medialaan.stievie.ui.JsonUtils;

public class CastReceiverDeserializer implements JsonDeserializer<CastReceiverResponse> {
    @Override
    public CastReceiverResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        CastReceiverMessage message = null;
        CastReceiverError error = null;

        // Input must be a JSON object with a type member. Gson throws on a non-object, and a
        // missing type makes get return null, which fails on getAsString.
        String type = json
                .getAsJsonObject()
                .get("type")
                .getAsString();

        // Only the exact string "error" selects the error model; any other type, for example
        // "status", is parsed as a message.
        if ("error".equals(type)) {
            error = JsonUtils.fromJson(json.toString(), CastReceiverError.class);
        } else {
            message = JsonUtils.fromJson(json.toString(), CastReceiverMessage.class);
        }

        return new CastReceiverResponse(message, error);
    }
}
