/*
 * Forwards both client and server certificate checks to the X509 trust manager of the platform's
 * default TrustManagerFactory. The constructor looks that manager up once and keeps it in a field.
 * Each check passes the chain and auth type on unchanged, and any exception it throws reaches the
 * caller.
 */
package nl.tortatia.android.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the platform's trusted authorities. Without a platform trust
 * manager every certificate is refused.
 */
public class MyTrustManager implements X509TrustManager {

    private X509TrustManager platformTrustManager;

    public MyTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            tmf.init((KeyStore) null);
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    // If several X509 trust managers come back, the last one is kept.
                    platformTrustManager = (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Only logged, so the field stays null and later checks throw.
            e.printStackTrace();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformTrustManager == null) throw new CertificateException("No trusted authorities");
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (platformTrustManager == null) throw new CertificateException("No trusted authorities");
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Gives an empty array rather than null when no manager was found.
        return platformTrustManager == null ? new X509Certificate[0] : platformTrustManager.getAcceptedIssuers();
    }
}
