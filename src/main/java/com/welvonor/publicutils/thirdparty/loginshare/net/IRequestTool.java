/*
 * Contract for HTTP GET/POST and HTTPS GET/POST calls that return the response body as a string,
 * with a settable timeout.
 */
package com.welvonor.publicutils.thirdparty.loginshare.net;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求
 */
public interface IRequestTool {
    void setTimeout(int time);// 设置请求的超时时间

    String httpGetRequestJson(String url) throws Exception;

    String httpPostRequestJson(String url, List<NameValuePair> params)
            throws Exception;

    String httpsGetRequest(String url) throws Exception;

    String httpsPostRequest(String url, String postData) throws Exception;
}
