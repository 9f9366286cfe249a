/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection from one lazily made shared
 * instance. All four public request methods end in request, which sends a GET when the body is
 * null and a POST for any other body, even an empty one. The two POST methods differ only in how
 * they build the body and which Content-Type they send. The timeout held by the instance is used
 * for both the connect and the read of every later call.
 */
package com.welvonor.publicutils.thirdparty.loginshare.net;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * IRequestTool over HttpURLConnection, which picks HTTPS from the address itself. Each call blocks,
 * so it runs off the main thread; an answer other than 2xx throws an IOException.
 */
public class HttpUtil implements IRequestTool {

    private static HttpUtil sInstance;

    /**
     * Default of 15000 ms (15 s), used until setTimeout changes it for every later call through
     * the shared instance.
     */
    private int mTimeout = 15000;

    /**
     * Synchronized so that two threads calling at once can't each build their own instance.
     */
    public static synchronized HttpUtil getInstace() {
        if (sInstance == null) {
            sInstance = new HttpUtil();
        }
        return sInstance;
    }

    /** Connect and read timeout, in milliseconds. */
    @Override
    public void setTimeout(int time) {
        mTimeout = time;
    }

    @Override
    public String httpGetRequestJson(String url) throws Exception {
        // A null body makes request send a GET; httpsGetRequest does the same, because the scheme
        // in url decides whether HTTPS is used.
        return request(url, null, null);
    }

    /** Posts the pairs as a UTF-8 form. */
    @Override
    public String httpPostRequestJson(String url, List<NameValuePair> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // A null list gives an empty form, which is still sent as a POST, not as a GET.
        if (params != null) {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Names and values are URL-encoded as UTF-8 and a null value becomes empty, so the
                // pairs (a, "x y") and (b, null) give the body a=x+y&b=.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return request(url, form.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
    }

    @Override
    public String httpsGetRequest(String url) throws Exception {
        return request(url, null, null);
    }

    /** Posts the text as it is, in UTF-8. */
    @Override
    public String httpsPostRequest(String url, String postData) throws Exception {
        // A null postData becomes "" so the call still goes out as a POST with no bytes instead of
        // turning into a GET.
        return request(url, postData == null ? "" : postData, "text/plain; charset=UTF-8");
    }

    /** GET when body is null, else POST of body. */
    private String request(String url, String body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(mTimeout);
            conn.setReadTimeout(mTimeout);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                try {
                    // The body is written and the stream closed before getResponseCode, which
                    // completes the request and reads the status.
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 200–299, for example 304 or 404, throws before the response body
            // is read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                // Collects every 4 KiB chunk before decoding, so a multi-byte UTF-8 character
                // split across two reads still decodes whole.
                byte[] buffer = new byte[4 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    data.write(buffer, 0, len);
                }
                return data.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs even when the write, the status check or the read throws.
            conn.disconnect();
        }
    }
}
