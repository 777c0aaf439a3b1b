/*
 * Implements X509TrustManager by passing every check to the platform's default trust manager. The
 * constructor initialises a TrustManagerFactory with the default algorithm and a null KeyStore,
 * which selects the system's installed CA certificates. It keeps the first X509TrustManager the
 * factory returns. Certificate checks and the accepted issuers therefore follow the system store.
 */
package com.valnorix.merchantclient.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {

    final HttpApiImpl.SystemTrustSSLSocketFactory socketFactory;

    // 系统默认的证书校验
    private final X509TrustManager defaultTrustManager;

    SystemTrustManager(HttpApiImpl.SystemTrustSSLSocketFactory socketFactory) throws NoSuchAlgorithmException, KeyStoreException {
        this.socketFactory = socketFactory;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // When the factory offers no X509 manager, construction fails with KeyStoreException
        // rather than leaving the checks without a delegate.
        if (found == null) {
            throw new KeyStoreException("No default X509TrustManager");
        }
        defaultTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Any CertificateException from the default manager propagates, which fails the TLS
        // handshake.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

}
