/*
 * Stand-in for xUtils 2, which can't be had here: a small working replacement with the members this app calls.
 */
package com.lidroid.xutils.http;

/** What a successful request delivers: the result (body text, or the downloaded file) and the status. */
public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    public final boolean resultFormCache;

    public ResponseInfo(T result, int statusCode, boolean resultFormCache) {
        this.result = result;
        this.statusCode = statusCode;
        this.resultFormCache = resultFormCache;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", fromCache=" + resultFormCache + ", result=" + result + "}";
    }
}
