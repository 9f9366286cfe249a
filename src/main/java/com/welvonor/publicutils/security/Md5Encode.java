package com.welvonor.publicutils.security;

public class Md5Encode {

    /**
     * The 32-char lowercase hex MD5 of the text's UTF-8 bytes, as passwords are sent to the server.
     */
    public static String encrypt(String text) {
        return MD5.get32MD5Str(text);
    }
}
