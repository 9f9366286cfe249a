/*
 * Extends HttpUtils with a 15000 ms default connection timeout. When the class loads, it installs
 * a process-wide default hostname verifier for HttpsURLConnection.
 */
package com.elberel.teacher.funchat.net;

import android.util.Log;

import com.elberel.teacher.funchat.BuildConfig;
import com.lidroid.xutils.HttpUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class FZHttpUtils extends HttpUtils {
    private static final String TAG = "FZHttpUtils";

    public FZHttpUtils() {
        super(15000, null);
    }

    public FZHttpUtils(int connTimeout) {
        super(connTimeout, null);
    }

    public FZHttpUtils(String charSet) {
        super(15000, charSet);
    }

    public FZHttpUtils(int connTimeout, String charSet) {
        super(connTimeout, charSet);
    }

    static {
        // Runs once, at class initialization. The outcome always matches OkHostnameVerifier's
        // check; a host listed in BuildConfig.HOSTNAMES that passes it only adds a log line before
        // returning true.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession sslSession) {
                for (String h : BuildConfig.HOSTNAMES) {
                    if (h.equals(host) && OkHostnameVerifier.INSTANCE.verify(host, sslSession)) {
                        Log.d(TAG, "证书校验通过 - FZHttpUtils");
                        return true;
                    }
                }
                return OkHostnameVerifier.INSTANCE.verify(host, sslSession);
            }
        });
    }
}
