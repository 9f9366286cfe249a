/*
 * Builds, once per process, an Apache SSLSocketFactory and a TLS SSLContext that both trust the
 * single certificate shipped in the app assets. getSocketFactory loads that certificate into an
 * empty key store and hands it to the private constructor. The constructor feeds the same store to
 * both the parent and a TrustManagerFactory. Failures are logged and leave the instance null, so
 * the next call tries again.
 */
package com.elberel.teacher.funchat.net;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {

    private SSLContext sslContext = SSLContext.getInstance("TLS");

    private X509TrustManager mTrustManager;

    private static MySSLSocketFactory instance = null;

    public static MySSLSocketFactory getSocketFactory() {
        if (null == instance) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream cert = FunChatTeacherApplication.getInstance().getContext().getAssets().open("nicetalk_release.cer");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store; setCertificateEntry throws on a key
                // store that was never loaded.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", cf.generateCertificate(cert));
                cert.close();

                instance = new MySSLSocketFactory(keyStore);
            } catch (Throwable e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        return instance;
    }

    private MySSLSocketFactory(KeyStore truststore) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        // Kept so getTrustManager can give callers the same trust as an X509TrustManager.
        mTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
        // Null key managers mean no client certificate is offered.
        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public X509TrustManager getTrustManager() {
        return mTrustManager;
    }
}
