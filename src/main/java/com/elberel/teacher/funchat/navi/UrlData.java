/*
 * Result of one URL parse, holding the scheme, the host as action, and the filled data object.
 */
package com.elberel.teacher.funchat.navi;

/**
 * Url解析之后的结果类
 */
public class UrlData<T> {
    public String protocol;
    public String action;
    public T data;

    /**
     * Starts true; UrlParser sets it false on each failed check, so a fresh instance reads as
     * success.
     */
    public boolean isParseOk = true;

    @Override
    public String toString() {
        return "UrlData{" +
                "protocol='" + protocol + '\'' +
                ", action='" + action + '\'' +
                ", data=" + data +
                ", isParseOk=" + isParseOk +
                '}';
    }
}
