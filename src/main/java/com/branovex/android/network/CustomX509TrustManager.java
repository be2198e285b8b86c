package com.branovex.android.network;

import com.branovex.logging.Logger;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Implementation of {@link X509TrustManager} that will check first the system provided, and the default
 * key store the client provides, if the certificate offered by the server cannot be verified.
 */
final class CustomX509TrustManager implements X509TrustManager {

    /**
     * Create the the SSLSocketFactory which will use this trust manager to verify certificates.
     *
     * @param keyStore the key store we want used
     *
     * @return an {@link SSLSocketFactory} ready to be set on a {@link javax.net.ssl.HttpsURLConnection},
     * or null if it could not be created
     */
    public static SSLSocketFactory createSocketFactory(final KeyStore keyStore) {
        // Returns null instead of throwing, so callers can fall back to the platform's default
        // socket handling.
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only the trust managers are replaced; the null key managers and random source leave
            // those to the platform defaults.
            sslContext.init(null, new TrustManager[]{new CustomX509TrustManager(keyStore)}, null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Logger.warn(TAG, "Error creating SSL socket factory: " + e.getMessage());
            return null;
        }
    }

    private static final String TAG = "CustomX509TrustManager";

    /**
     * Either list may be empty if loading failed, and an empty list accepts no chain.
     */
    private final ArrayList<X509TrustManager> defaultManagers;
    private final ArrayList<X509TrustManager> keyStoreManagers;

    private CustomX509TrustManager(KeyStore keyStore) {
        // A null key store makes the factory use the system trust store, which is always consulted
        // before the given key store.
        this.defaultManagers = loadTrustManagers(null);
        this.keyStoreManagers = loadTrustManagers(keyStore);
    }

    /**
     * Load all {@link X509TrustManager}s of the default trust manager factory for the given key store.
     *
     * @param keyStore the key store we're going to load in, or null for the system default
     *
     * @return a list of trust managers for the given key store
     */
    private static ArrayList<X509TrustManager> loadTrustManagers(KeyStore keyStore) {
        // Failures are logged and an empty list is returned rather than thrown, so construction
        // always succeeds.
        final ArrayList<X509TrustManager> managers = new ArrayList<>();
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            // Non-X509 managers are skipped because this class only delegates X.509 checks.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    managers.add((X509TrustManager) manager);
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            Logger.error(TAG, "Error getting trust managers: " + e.getMessage());
        }

        return managers;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client chains are checked against the system managers only; the key store is never
        // consulted here.
        CertificateException exception = null;
        for (X509TrustManager manager : defaultManagers) {
            try {
                manager.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                // ignore this exception and try the next trust manager
                if (exception == null) {
                    exception = e; // store the first exception
                }
            }
        }

        // With no managers loaded there is no stored exception, so an empty CertificateException
        // rejects the chain.
        throw exception != null ? exception : new CertificateException();
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The first manager that accepts the chain wins. The rethrown exception is the earliest
        // failure, which comes from a system manager whenever one exists.
        CertificateException exception = null;
        // first check the default system managers
        for (X509TrustManager manager : defaultManagers) {
            try {
                manager.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                // ignore this exception and try the next trust manager
                if (exception == null) {
                    exception = e; // store the first exception
                }
            }
        }

        // check the managers from the key store
        for (X509TrustManager manager : keyStoreManagers) {
            try {
                manager.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                // ignore this exception and try the next trust manager
                if (exception == null) {
                    exception = e; // store the first exception
                }
            }
        }

        // if we have made it this far then the server certificate is not trusted
        throw exception != null ? exception : new CertificateException();
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Issuers from both sources are concatenated without removing duplicates.
        final ArrayList<X509Certificate> issuers = new ArrayList<>();
        for (X509TrustManager manager : defaultManagers) {
            issuers.addAll(Arrays.asList(manager.getAcceptedIssuers()));
        }
        for (X509TrustManager manager : keyStoreManagers) {
            issuers.addAll(Arrays.asList(manager.getAcceptedIssuers()));
        }

        return issuers.toArray(new X509Certificate[0]);
    }
}
