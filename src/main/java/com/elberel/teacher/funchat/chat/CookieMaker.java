/*
 * Returns the next value of a static counter, starting at 1.
 */
package com.elberel.teacher.funchat.chat;

public class CookieMaker {
    private static long cookie;
    public static long getCookie() {
        cookie++;
        return cookie;
    }
}
