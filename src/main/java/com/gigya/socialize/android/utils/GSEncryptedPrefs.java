package com.gigya.socialize.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the encrypted storage for preference data.
 */
@SuppressWarnings({"SameParameterValue", "unused"})
public class GSEncryptedPrefs {
    // Preference key for the AES key, stored RSA-encrypted under the key store pair named below.
    private static final String GS_PREFA_ALIAS = "GS_PREFA";
    private static final String GS_KEYSTORE_ALIAS = "GS_ALIAS";
    // Preference key for the AES-encrypted JSON of the public fields.
    private static final String GS_PREFS_ALIAS = "GS_PREFS";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";

    // Static and reassigned by every constructor call, so the last context used wins.
    private static SharedPreferences settings;
    private String encryption;
    private static GSEncryptedPrefs instance;
    private KeyStore keyStore;
    private SecretKey secretKey;
    private PrivateKey privateKey;
    private PublicKey publicKey;
    // Set by generateKeys; stored data is loaded only when the key pair was already present.
    private Boolean keysExisted;

    // Encrypted data.
    public String ucid = null;
    public String gmid = null;
    public String lastLoginProvider = null;
    public String sessionToken = null;
    public String sessionSecret = null;
    public long expirationTime = -1;
    public long tsOffset = 0;

    // Only the first caller's context is used; later contexts are ignored.
    public static GSEncryptedPrefs getInstance(Context context) {
        if (instance == null)
            instance = new GSEncryptedPrefs(context);
        return instance;
    }

    // The key store must be loaded before keys are generated. A new pair comes with a new AES key
    // that cannot read older data, so load runs only for an existing pair.
    GSEncryptedPrefs(Context context) {
        try {
            settings = context.getSharedPreferences("GSLIB", Context.MODE_PRIVATE);
            initKeyStore();
            keysExisted = false;
            initCrypto(context);
            if (keysExisted)
                load();
        } catch (GeneralSecurityException | IOException e) {
            // Crypto setup failed; preferences stay at their defaults.
        }
    }

    // Encrypts all fields as one JSON string; on failure the previous stored value stays.
    public void commit() {
        SharedPreferences.Editor editor = settings.edit();
        try {
            encryption = AESEncrypt(toJSONString());
            editor.putString(GS_PREFS_ALIAS, encryption);
            editor.commit();
        } catch (GeneralSecurityException e) {
            // Nothing is stored when encryption fails.
        }
    }

    // A missing entry leaves every field at its current value.
    public void load() {
        String jsonData;
        try {
            jsonData = settings.getString(GS_PREFS_ALIAS, null);
            if (jsonData != null)
                parse(AESDecrypt(jsonData));
        } catch (GeneralSecurityException e) {
            // Stored data can't be decrypted; keep current values.
        }
    }

    private void initCrypto(Context context) throws InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        generateKeys(context);
        // Runs even after fresh generation, replacing the AES key with one unwrapped from the
        // stored preference.
        loadKeys();
    }

    @TargetApi(18)
    private void generateKeys(Context context) throws InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // Any entry under the alias that is not a private key entry, or a pair whose wrapped AES
        // key is missing, is deleted. An existing pair returns early, so the stored AES key is kept.
        while (keyStore.containsAlias(GS_KEYSTORE_ALIAS)) {
            if (keyStore.entryInstanceOf(GS_KEYSTORE_ALIAS, KeyStore.PrivateKeyEntry.class)
                    && settings.contains(GS_PREFA_ALIAS)) {
                keysExisted = true;
                return;
            }
            keyStore.deleteEntry(GS_KEYSTORE_ALIAS);
        }
        keysExisted = false;
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The certificate is valid for 25 years from now.
        end.add(Calendar.YEAR, 25);
        KeyPairGeneratorSpec spec;

        // Key size and type setters exist only from KitKat; older versions use the builder
        // defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(GS_KEYSTORE_ALIAS)
                    .setKeySize(2048)
                    .setKeyType("RSA")
                    .setEndDate(end.getTime())
                    .setStartDate(start.getTime())
                    .setSerialNumber(BigInteger.ONE)
                    .setSubject(new X500Principal("CN = Secured Preference Store, O = Example Organization"))
                    .build();
        }else{
            spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(GS_KEYSTORE_ALIAS)
                    .setEndDate(end.getTime())
                    .setStartDate(start.getTime())
                    .setSerialNumber(BigInteger.ONE)
                    .setSubject(new X500Principal("CN = Secured Preference Store, O = Example Organization"))
                    .build();
        }
        kpg.initialize(spec);
        kpg.generateKeyPair();
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(GS_KEYSTORE_ALIAS, null);
        publicKey = entry.getCertificate().getPublicKey();
        privateKey = entry.getPrivateKey();
        // A 2048-bit RSA key with PKCS#1 padding encrypts up to 245 bytes. The 16-byte AES key
        // fits and becomes 256 bytes.
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(128);
        secretKey = keyGen.generateKey();
        Cipher inputCipher = Cipher.getInstance(RSA_CIPHER);
        inputCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        String enc = bytesToString(inputCipher.doFinal(secretKey.getEncoded()));
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GS_PREFA_ALIAS, enc);
        // Must be written before loadKeys reads it back.
        editor.commit();
    }

    private void loadKeys() throws InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableEntryException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Without a key pair, the keys keep the values they had.
        if (keyStore.containsAlias(GS_KEYSTORE_ALIAS) && keyStore.entryInstanceOf(GS_KEYSTORE_ALIAS, KeyStore.PrivateKeyEntry.class)) {
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(GS_KEYSTORE_ALIAS, null);
            publicKey = entry.getCertificate().getPublicKey();
            privateKey = entry.getPrivateKey();
            String encryptedKeyB64 = settings.getString(GS_PREFA_ALIAS, null);
            Cipher output = Cipher.getInstance(RSA_CIPHER);
            output.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] encryptedKey = stringToBytes(encryptedKeyB64);
            byte[] decryptedKey = output.doFinal(encryptedKey);
            secretKey = new SecretKeySpec(decryptedKey, 0, decryptedKey.length, "AES");
        }
    }

    private String AESEncrypt(String src) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Encryption and decryption must use the same transformation string.
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.ENCRYPT_MODE, secretKey);
        // Both directions use the platform default charset.
        return bytesToString(c.doFinal(src.getBytes()));
    }

    private String AESDecrypt(String src) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] bytes = stringToBytes(src);
        return new String(c.doFinal(bytes));
    }

    private void initKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android key store takes no input stream.
        keyStore.load(null);
    }

    private String toJSONString() {
        JSONObject data = new JSONObject();
        try {
            // Putting a null value removes the key, and parse's defaults turn the missing key back
            // into null.
            data.put("ucid", ucid);
            data.put("gmid", gmid);
            data.put("lastLoginProvider", lastLoginProvider);
            data.put("sessionToken", sessionToken);
            data.put("sessionSecret", sessionSecret);
            data.put("expirationTime", expirationTime);
            data.put("tsOffset", tsOffset);
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // commit still encrypts this empty string; parsing it later fails and leaves the
            // fields unchanged.
            return "";
        }
    }

    private void parse(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            // Absent keys fall back to the same defaults the fields start with.
            ucid = json.optString("ucid", null);
            gmid = json.optString("gmid", null);
            lastLoginProvider = json.optString("lastLoginProvider", null);
            sessionToken = json.optString("sessionToken", null);
            sessionSecret = json.optString("sessionSecret", null);
            expirationTime = json.optLong("expirationTime", -1);
            tsOffset = json.optLong("tsOffset", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String bytesToString(byte[] bytes) {
        // String base 36 = [0-9][a-z]; a leading 1 byte keeps leading zeros and the sign
        byte[] withNull = new byte[bytes.length + 1];
        withNull[0] = 1;
        System.arraycopy(bytes, 0, withNull, 1, bytes.length);
        return new BigInteger(withNull).toString(36);
    }

    private byte[] stringToBytes(String src) {
        byte[] result = new BigInteger(src, 36).toByteArray();
        // The value is positive with top byte 1, so toByteArray adds no sign byte. Dropping index
        // 0 gives back the input bytes.
        return Arrays.copyOfRange(result, 1, result.length);
    }
}
