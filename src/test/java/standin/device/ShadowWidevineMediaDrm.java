// Stand-in for the device's Widevine DRM (its platform MediaDrm and MediaCrypto), which
// Robolectric, the app's host here, does not have. Registered for every test in
// robolectric.properties. It knows the Widevine system only, opens sessions, and makes a key
// request of the init data it is given (the licence challenge the app's DRM code sends to the
// licence server); no keys are ever installed, as the licence stand-in refuses every request, so
// a session's key status is empty.
package standin.device;

import android.media.MediaCrypto;
import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(MediaDrm.class)
public class ShadowWidevineMediaDrm {

    static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final AtomicInteger sessions = new AtomicInteger();

    static boolean isWidevine(byte[] uuid) {
        ByteBuffer bytes = ByteBuffer.wrap(uuid);
        return new UUID(bytes.getLong(), bytes.getLong()).equals(WIDEVINE);
    }

    @Implementation
    protected static boolean isCryptoSchemeSupportedNative(byte[] uuid, String mimeType, int securityLevel) {
        return isWidevine(uuid);
    }

    @Implementation
    protected byte[] openSessionNative(int securityLevel) {
        return ByteBuffer.allocate(4).putInt(sessions.incrementAndGet()).array();
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType,
                                                     HashMap<String, String> optionalParameters) {
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    /** A session's key status (the app's DRM code reads it after restoring a stored offline licence). */
    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        return new HashMap<>();
    }

    /** A software-only device (Widevine L3). */
    @Implementation
    protected String getPropertyString(String name) {
        return "securityLevel".equals(name) ? "L3" : "";
    }

    @Implements(MediaCrypto.class)
    public static class ShadowWidevineMediaCrypto {
        @Implementation
        protected static boolean isCryptoSchemeSupportedNative(byte[] uuid) {
            return isWidevine(uuid);
        }
    }
}
