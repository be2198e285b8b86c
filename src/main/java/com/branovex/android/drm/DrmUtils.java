/*
 * Chooses a DRM scheme for the device, probes and caches which schemes the platform supports and
 * at what security level, and converts key ids between the Widevine protobuf form, the PlayReady
 * UTF-16 XML header and UUIDs. Scheme selection reads two caches, the supported-scheme list and
 * the level map, each built once under the shared lock and then kept. License requests are plain
 * HTTP POSTs whose error bodies become a LicenseError. Key id conversions pass through
 * swapUuidBytes, which moves between PlayReady byte order and the big-endian order UUID uses.
 */
package com.branovex.android.drm;

import android.media.MediaCrypto;
import android.os.Build;
import android.util.Base64;

import androidx.collection.SimpleArrayMap;

import com.branovex.utils.IoUtils;
import com.branovex.logging.Logger;
import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkConstants;
import com.branovex.android.network.UserAgentBuilder;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Utility methods for drm content
 */
public class DrmUtils {

    private static final String TAG = DrmUtils.class.getSimpleName();
    /**
     * Built once by getSupportedSchemes and never rebuilt, so later changes in registered DRM
     * sessions are not seen.
     */
    private static List<DrmScheme> supportedSchemes = null;
    /**
     * Guards both caches; getSecurityLevel calls getSupportedSchemes while holding it, which works
     * because Java monitors are reentrant.
     */
    private static final Object lock = new Object();
    /**
     * A scheme that is unsupported or failed to open has no entry, so looking it up returns null.
     */
    private static SimpleArrayMap<DrmScheme, SecurityLevel> levelCache = null;

    /**
     * Resolves BestAvailable or null to a concrete scheme and returns any other input unchanged.
     * Widevine wins at SECURE_MEDIA_PATH; otherwise PlayReady wins only when both levels are known
     * and its number is strictly lower, so PlayReady 1 against Widevine 2 picks PlayReady, while 2
     * against 2 keeps Widevine. With neither supported, Oma is returned even if it is not in the
     * list.
     */
    public static DrmScheme selectBestScheme(final DrmScheme bestPossibleScheme) {
        DrmScheme selectedScheme = bestPossibleScheme != null ? bestPossibleScheme : DrmScheme.BestAvailable;
        if (selectedScheme == DrmScheme.BestAvailable) {
            //Ok, let's try to pick Widevine
            List<DrmScheme> supportedSchemes = DrmUtils.getSupportedSchemes();
            if (supportedSchemes.contains(DrmScheme.Widevine)) {
                final DrmScheme scheme = DrmScheme.Widevine;
                SecurityLevel levelWv = DrmUtils.getSecurityLevel(scheme);
                if (levelWv == SecurityLevel.SECURE_MEDIA_PATH) {
                    //This is the highest possible security level
                    selectedScheme = DrmScheme.Widevine;
                } else if (supportedSchemes.contains(DrmScheme.Playready)) {
                    SecurityLevel levelPr = DrmUtils.getSecurityLevel(DrmScheme.Playready);
                    if (levelPr != null && levelWv != null) {
                        if (levelPr.level < levelWv.level) {
                            selectedScheme = DrmScheme.Playready;
                        } else {
                            selectedScheme = DrmScheme.Widevine;
                        }
                    } else {
                        selectedScheme = DrmScheme.Widevine;
                    }
                } else {
                    selectedScheme = DrmScheme.Widevine;
                }
            } else {
                //We can not pick widevine as it is not supported..
                //Let's try Playready next
                if (supportedSchemes.contains(DrmScheme.Playready)) {
                    // Without Widevine, PlayReady is taken without looking at its security level.
                    final DrmScheme scheme = DrmScheme.Playready;
                    selectedScheme = scheme;
                } else {
                    //Fall back to OMA
                    selectedScheme = DrmScheme.Oma;
                }
            }
        }
        return selectedScheme;
    }

    /**
     * The preferred scheme overrides the requested one before BestAvailable is resolved. The
     * device check keys on the requested scheme, so a PlayReady request on a matching device
     * returns Widevine or Oma even when another preferred scheme was given; if neither is
     * supported, the resolved scheme is returned.
     */
    public static DrmScheme selectScheme(final DrmScheme requestedScheme, final DrmScheme preferredScheme) {
        DrmScheme scheme = preferredScheme != null ? preferredScheme : requestedScheme;
        if (scheme == DrmScheme.BestAvailable) {
            scheme = selectBestScheme(scheme);
        }

        //Check for the Amazon Fire Stick
        if (requestedScheme == DrmScheme.Playready
                && Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
            //If we have Widevine supported we use this, otherwise OMA
            final List<DrmScheme> supportedSchemes = DrmUtils.getSupportedSchemes();
            if (supportedSchemes.contains(DrmScheme.Widevine)) {
                return DrmScheme.Widevine;
            } else if(supportedSchemes.contains(DrmScheme.Oma)) {
                return DrmScheme.Oma;
            }
        }
        return scheme;
    }

    /**
     * POSTs data to the license URL and returns the response body. responseHeaders must be
     * non-null and is filled only on success. A timeout of -1 keeps the connection default. Every
     * failure, including an error status wrapped in a LicenseError, is rethrown through
     * sneakyThrow; the IOExceptions among them are declared.
     */
    public static byte[] executeLicenseRequest(String licenseUrl, byte[] data, Map<String, String>
            headers, Map<String, List<String>> responseHeaders, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(licenseUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Output is enabled only with a body; with null data the POST goes out empty.
            urlConnection.setDoOutput(data != null);
            urlConnection.setDoInput(true);
            if (connectTimeout != -1)
                urlConnection.setConnectTimeout(connectTimeout);
            if (readTimeout != -1)
                urlConnection.setReadTimeout(readTimeout);
            // Set before the caller's headers, so a User-Agent entry in headers replaces it, since
            // setRequestProperty overwrites an existing key.
            urlConnection.setRequestProperty("User-Agent", new UserAgentBuilder().toString());
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (data != null) {
                BufferedOutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
                output.write(data);
                output.close();
            }
            byte[] response;
            try {
                // getInputStream throws for HTTP error statuses, which routes them into the catch
                // below; response headers are copied only once it succeeds.
                BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
                responseHeaders.putAll(urlConnection.getHeaderFields());
                response = IoUtils.readBytes(input);
            } catch (IOException e) {
                // Status, error body and headers are read from the same connection into the
                // LicenseError, and the IOException wrapping it is rethrown by the outer catch.
                String errorResponse = IoUtils.readString(new BufferedInputStream(urlConnection.getErrorStream()));
                Map<String, List<String>> responseHeaders1 = urlConnection.getHeaderFields();
                final LicenseError error = LicenseError.create(urlConnection.getResponseCode(), errorResponse, responseHeaders1);
                final IOException exception = new IOException(error);
                Logger.debug(TAG, "Drm error: " + urlConnection.getResponseCode() + ", message: " + errorResponse);
                throw exception;
            }
            return response;
        } catch (Exception e) {
            // sneakyThrow never returns; the throw only satisfies the compiler, and the original
            // exception reaches the caller unwrapped.
            throw sneakyThrow(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Reads the given Playready header and extracts the key id (kid).
     * <p/>
     * The Playready object can contain other data like "lic_acquisition_url" but we
     * are only interested about the "kid".
     * <p/>
     * Data is stored as WRM Metadata in a UTF-16 LE string.
     *
     * @param psshBoxContent The PlayReady header
     * @return keyId in big endian (normal) or null if none found
     */
    public static UUID uuidFromPlayReadyHeader(byte[] psshBoxContent) {
        final ByteBuffer byteBuffer = ByteBuffer.wrap(psshBoxContent);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The leading little-endian int must equal the whole array length, so truncated or padded
        // input is rejected before any record is read.
        final int psshDataDatalength = byteBuffer.getInt();
        if (psshDataDatalength != psshBoxContent.length) {
            throw new IllegalArgumentException("Data length and expected length do not match: " + psshBoxContent.length + " != " + psshDataDatalength);
        }
        final short recordCount = byteBuffer.getShort();
        // Only type 1 records are parsed; the first one found returns, and null comes back only
        // when no record has that type.
        for (int i = 0; i < recordCount; i++) {
            final char recordtype = byteBuffer.getChar();
            if (recordtype == 1) {
                //This is the record
                char recordLength = byteBuffer.getChar();
                StringBuilder builder = new StringBuilder();
                // recordLength counts bytes, so j steps by two and each UTF-16LE unit keeps its
                // low byte only, which reads ASCII XML; a 20-byte record gives 10 characters.
                for (int j = 0; j < recordLength; j += 2) {
                    builder.append((char) byteBuffer.get());
                    byteBuffer.get();
                }
                String xml = builder.toString();
                // The +5 skips the opening tag; a missing tag makes substring throw.
                final byte[] base64EncodedKeyId = Base64.decode(xml.substring(xml.indexOf("<KID>") + 5, xml.indexOf("</KID>")), Base64.DEFAULT);
                if (base64EncodedKeyId.length != 16) {
                    throw new IllegalArgumentException("Expected a byte array of length 16 after decoding KID!. Got " + base64EncodedKeyId.length + " bytes!");
                }

                // KID bytes are in PlayReady order, so they are swapped to big-endian before
                // building the UUID.
                return DrmUtils.uuidFromBytes(DrmUtils.swapUuidBytes(base64EncodedKeyId));
            }
        }
        return null;
    }

    /**
     * Wraps the first key id of a Widevine protobuf message and the license URL in a PlayReady
     * header, the layout uuidFromPlayReadyHeader reads; returns null on parse failure or when
     * there are no chunks.
     */
    public static byte[] convertToPlayReadyHeader(byte[] widevineHeader, String licenseServerUrl) {
        try {
            final DrmMessages.Message message = DrmMessages.Message.parseFrom(widevineHeader);
            if (message.chunks == null || message.chunks.length == 0) {
                Logger.debug(TAG, "No KeyID found in Widevine header! Can not create Playready Header");
                return null;
            }
            if (message.chunks.length > 1) {
                Logger.error(TAG, "More than one KeyID found in Widevine Header! Using only the first one!");
            }

            // The URL is inserted as given, without XML escaping.
            final String sXml = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\"><DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>" + Base64.encodeToString(DrmUtils.swapUuidBytes(message.chunks[0]), Base64.NO_WRAP) + "</KID><LA_URL>" + licenseServerUrl + "</LA_URL></DATA></WRMHEADER>";
            // getBytes uses the default charset and the loop widens each byte to two, so the
            // UTF-16LE output matches only single-byte characters.
            byte[] data = sXml.getBytes();

            // 10 header bytes: total length (4), record count (2), record type (2), record byte
            // length (2). For 300 XML bytes the buffer is 610 bytes and the record length field
            // holds 600.
            final int length = data.length * 2 + 10;
            final ByteBuffer buffer = ByteBuffer.allocate(length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(length);
            buffer.putShort((short) 1);
            buffer.putShort((short) 1);
            buffer.putShort((short) (data.length * 2));
            //UTF-16
            for (int i = 0; i < data.length; i++) {
                buffer.put(data[i]);
                buffer.put((byte) 0);
            }
            return buffer.array();
        } catch (com.google.protobuf.nano.InvalidProtocolBufferNanoException e) {
            Logger.error(TAG, "Unable to read Widevine PSSH Header!");
        }
        return null;
    }

    /***
     * Will try to extract the PSSH data of the given scheme uuid.
     * Removing the PSSH header if possible.
     *
     * @param uuid The identifier of the drm system to identify which part of the init data to return.
     * @param data The raw pssh data.
     */
    public static byte[] extractSchemeData(UUID uuid, byte[] data) {
        if (data == null) {
            return null;
        }
        // Null data is passed back, but a null uuid is rejected.
        if (uuid == null) {
            throw new NullPointerException("DRM scheme can not be null!");
        }
        // parseSchemeSpecificData returns null when data is not a PSSH atom for this uuid, so the
        // raw bytes are returned unchanged in that case.
        final byte[] strippedData = PsshAtomUtil.parseSchemeSpecificData(data, uuid);
        if (strippedData != null) {
            data = strippedData;
        }
        return data;
    }

    /**
     * Returns the {@link UUID} from a Base64 representation
     */
    public static UUID uuidFromBase64(String base64) {
        return uuidFromBytes(Base64.decode(base64, Base64.DEFAULT));
    }

    /**
     * Returns the {@link UUID} from big endian (network order) byte representation.
     * <p/>
     * Works for PlayReady and Widevine Uuid
     *
     * @param data Expects at least 16 bytes in big endian (network) order which are reads to create the UUID
     */
    public static UUID uuidFromBytes(byte[] data) {
        // ByteBuffer defaults to big-endian, so bytes 0-7 form the high half and 8-15 the low
        // half; extra bytes are ignored and fewer than 16 throw BufferUnderflowException.
        final ByteBuffer wrap = ByteBuffer.wrap(data);
        long mostSigBits = wrap.getLong();
        long leastSigBits = wrap.getLong();
        return new UUID(mostSigBits, leastSigBits);
    }

    /**
     * Get the drm security level of the given scheme. The levels are resolved once and cached.
     */
    public static SecurityLevel getSecurityLevel(final DrmScheme scheme) {
        // The whole probe runs under the lock on the first call, so concurrent callers wait and
        // then share the same map.
        synchronized (lock) {
            if (levelCache == null) {
                levelCache = new SimpleArrayMap<>(3);
                if (DrmUtils.isSchemeSupported(DrmScheme.Oma)) {
                    levelCache.put(DrmScheme.Oma, SecurityLevel.SOFTWARE);
                }
                // MediaDrm probing needs API 18; below it only Oma or the device override can have
                // an entry.
                if (Build.VERSION.SDK_INT >= 18) {
                    final SimpleArrayMap<DrmScheme, SecurityLevel> levelCache = DrmUtils.levelCache;
                    final List<DrmScheme> supportedSchemes = DrmUtils.getSupportedSchemes();
                    if (supportedSchemes.contains(DrmScheme.Playready)) {
                        MediaDrmWrapper playready = null;
                        try {
                            // Each probe opens an instance only to read its level and releases it
                            // in finally; UnsupportedDrmException leaves no entry, and a failed
                            // property read resolves to SOFTWARE.
                            playready = DrmUtils.createMediaDrm(SdkConstants.drmSystemUuidAlt, false);
                            levelCache.put(DrmScheme.Playready, DrmSecurityLevels.resolveSecurityLevel(playready));
                        } catch (UnsupportedDrmException ignored) {
                        } finally {
                            if (playready != null) {
                                playready.exoMediaDrm.release();
                            }
                        }
                    }
                    if (supportedSchemes.contains(DrmScheme.Widevine)) {
                        MediaDrmWrapper widevine = null;
                        try {
                            // createMediaDrm may still set Widevine to L3 when verboseLogging is
                            // on, and the level is read from whatever instance it returns.
                            widevine = DrmUtils.createMediaDrm(SdkConstants.drmSystemUuid, false);
                            levelCache.put(DrmScheme.Widevine, DrmSecurityLevels.resolveSecurityLevel(widevine));
                        } catch (UnsupportedDrmException ignored) {
                        } finally {
                            if (widevine != null) {
                                widevine.exoMediaDrm.release();
                            }
                        }
                    }
                }
                // Runs after probing, so on matching devices it overwrites any probed PlayReady
                // level and adds an entry even when PlayReady is unsupported.
                if (Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT")) {
                    //Amazon Fire TV devices: treat Playready as hardware secured
                    DrmUtils.levelCache.put(DrmScheme.Playready, SecurityLevel.SECURE_MEDIA_PATH);
                }
            }
            return levelCache.get(scheme);
        }
    }

    /**
     * Widevine and PlayReady come from MediaCrypto on API 18+, tested against the two SdkConstants
     * UUIDs; Oma counts only when PlayerSDK holds a DRM session for it. Callers get a read-only
     * view.
     */
    private static List<DrmScheme> getSupportedSchemes() {
        synchronized (lock) {
            if (supportedSchemes == null) {
                supportedSchemes = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= 18 && MediaCrypto.isCryptoSchemeSupported(SdkConstants.drmSystemUuid)) {
                    supportedSchemes.add(DrmScheme.Widevine);
                }
                if (Build.VERSION.SDK_INT >= 18 && MediaCrypto.isCryptoSchemeSupported(SdkConstants.drmSystemUuidAlt)) {
                    supportedSchemes.add(DrmScheme.Playready);
                }
                if (PlayerSDK.containsDrmSession(DrmScheme.Oma)) {
                    supportedSchemes.add(DrmScheme.Oma);
                }
            }
            return Collections.unmodifiableList(supportedSchemes);
        }
    }

    public static boolean isSchemeSupported(final DrmScheme scheme) {
        return getSupportedSchemes().contains(scheme);
    }

    /**
     * Returns the first chunk as a UUID without byte swapping, unlike the PlayReady path, or null.
     */
    public static UUID parseWidevineKeyId(byte[] data) {
        try {
            final DrmMessages.Message message = DrmMessages.Message.parseFrom(data);
            if (message.chunks != null && message.chunks.length > 0) {
                return uuidFromBytes(message.chunks[0]);
            }
        } catch (com.google.protobuf.nano.InvalidProtocolBufferNanoException e) {
            Logger.debug(TAG, "Unable to parse Widevine header from given data!");
        }
        return null;
    }

    /**
     * True whenever the bytes parse, whether or not they hold any key id.
     */
    public static boolean isWidevineHeader(byte[] data) {
        try {
            if (DrmMessages.Message.parseFrom(data) != null) {
                return true;
            }
        } catch (com.google.protobuf.nano.InvalidProtocolBufferNanoException ignored) {
        }
        return false;
    }

    /**
     * Any exception from the parser, such as a length mismatch, underflow, missing KID tags or a
     * key id not 16 bytes long, counts as false, as does a header with no type 1 record.
     */
    public static boolean isPlayReadyHeader(byte[] data) {
        try {
            if (DrmUtils.uuidFromPlayReadyHeader(data) != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Only the Widevine UUID is forced to L3, by forceStd or verboseLogging; if setting the
     * property throws, a fresh instance at its default level is returned instead.
     */
    public static MediaDrmWrapper createMediaDrm(UUID scheme, boolean forceStd) throws UnsupportedDrmException {
        MediaDrmWrapper drm = MediaDrmWrapper.create(scheme);
        if (SdkConstants.drmSystemUuid.equals(scheme)) {
            if (PlayerSDK.verboseLogging || forceStd) {
                try {
                    drm.setPropertyString("securityLevel", "L3");
                } catch (final Exception e) {
                    Logger.debug(TAG, "Unable to force Widevine L3: " + e.getMessage());
                    drm = MediaDrmWrapper.create(scheme);
                }
            }
        }
        return drm;
    }

    /**
     * Reverses bytes 0-3, swaps 4-5 and 6-7 and copies 8-15, which converts GUID order to
     * big-endian and back; 00 01 02 03 04 05 06 07 becomes 03 02 01 00 05 04 07 06. Input needs at
     * least 16 bytes.
     */
    private static byte[] swapUuidBytes(byte[] base64EncodedKeyId) {
        final byte[] result = new byte[16];
        System.arraycopy(base64EncodedKeyId, 0, result, 0, result.length);
        result[0] = base64EncodedKeyId[3];
        result[1] = base64EncodedKeyId[2];
        result[2] = base64EncodedKeyId[1];
        result[3] = base64EncodedKeyId[0];
        result[4] = base64EncodedKeyId[5];
        result[5] = base64EncodedKeyId[4];
        result[6] = base64EncodedKeyId[7];
        result[7] = base64EncodedKeyId[6];
        return result;
    }

    /**
     * Builds a Widevine compatible PSSH header which are version 0x01 protocol buffer messages
     *
     * @param uuid  The uuid of the Widevine header should be {@link SdkConstants#drmSystemUuid}
     * @param KeyId Optional key id as 32 digit hex encoded bytes. Example: 0160EE48B055FD4FA1435AD6B079FE0C
     */
    public static byte[] buildPsshData(UUID uuid, String KeyId) {
        final long high = uuid.getMostSignificantBits();
        final long low = uuid.getLeastSignificantBits();
        byte[] sData = new byte[16];

        for (int i = 0; i < 8; i++) {
            sData[i] = (byte) (high >>> (7 - i) * 8);
        }
        for (int i = 8; i < 16; i++) {
            // (7 - i) * 8 is negative here, but Java masks long shift counts to six bits, so i=8
            // gives -8, read as 56, and i=15 gives -64, read as 0, writing the low half
            // big-endian.
            sData[i] = (byte) (low >>> (7 - i) * 8);
        }
        DrmMessages.Message message = new DrmMessages.Message();
        message.kind = 1;
        message.url = "default";
        // payload and chunks[0] share one 16-byte array; the key id string goes into sessionId as
        // given, possibly null.
        message.payload = sData;
        message.sessionId = KeyId;
        message.chunks = new byte[1][];
        message.chunks[0] = sData;
        return com.google.protobuf.nano.MessageNano.toByteArray(message);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so the throwable is thrown as is; the RuntimeException return
        // type only allows callers to write throw sneakyThrow(e).
        throw (T) throwable;
    }
}
