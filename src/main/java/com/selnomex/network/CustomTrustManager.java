/*
 * X509 trust manager that layers two checks: a server chain is first checked against the
 * platform's default trust store and, only if that rejects it, against a manager built from the
 * supplied key store. Client checks and the accepted issuers list come from the default manager
 * alone, so the key store affects server checks only. Both managers are looked up once, in the
 * constructor.
 */
package com.selnomex.network;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server whose chain the system trusts, or else one that the given key store (the app's
 * bundled certificate) trusts.
 */
public class CustomTrustManager implements X509TrustManager {
    private final X509TrustManager mDefaultTrustManager;
    private final X509TrustManager mLocalTrustManager;

    public CustomTrustManager(KeyStore keyStore) throws Exception {
        // Passing null to TrustManagerFactory.init selects the system's default trust anchors.
        mDefaultTrustManager = findX509TrustManager(null);
        mLocalTrustManager = findX509TrustManager(keyStore);
    }

    private static X509TrustManager findX509TrustManager(KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // Reached only if the factory offers no X509 manager; the exception then leaves the
        // constructor.
        throw new IllegalStateException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDefaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            mDefaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // If this fallback also rejects the chain, its CertificateException propagates and the
            // connection fails; the default manager's exception is dropped.
            mLocalTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mDefaultTrustManager.getAcceptedIssuers();
    }
}
