package com.brivatia.peanuthull.tunnel.nohttp;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for requests: the system's trusted certificates and the system's hostname
 * verification, nothing more trusted.
 */
public class SSLContextUtil {

    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static HostnameVerifier getHostnameVerifier() {
        return HOSTNAME_VERIFIER;
    }

    /**
     * A TLS context over the system's trust manager, or null when none can be made.
     */
    public static SSLContext getDefaultSLLContext() {
        return createSSLContext(systemDefaultTrustManager());
    }

    public static X509TrustManager systemDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
            // Takes the first manager; the cast throws ClassCastException if that one is not an
            // X509TrustManager.
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Unchecked, because without the platform trust store no HTTPS connection can be
            // checked.
            throw new IllegalStateException("no system trust manager", e);
        }
    }

    /**
     * A socket factory trusting what trustManager trusts, or null when none can be made.
     */
    public static SSLSocketFactory systemDefaultSslSocketFactory(X509TrustManager trustManager) {
        SSLContext sslContext = createSSLContext(trustManager);
        return sslContext == null ? null : sslContext.getSocketFactory();
    }

    private static SSLContext createSSLContext(X509TrustManager trustManager) {
        try {
            // "TLS" lets the platform choose the protocol versions it supports.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is sent; a null SecureRandom means the
            // default source is used.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            // Callers get null here and must handle it.
            return null;
        }
    }
}
