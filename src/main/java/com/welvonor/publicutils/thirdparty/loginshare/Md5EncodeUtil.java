package com.welvonor.publicutils.thirdparty.loginshare;

import com.welvonor.publicutils.security.MD5;

public class Md5EncodeUtil {

    /** The 32-char lowercase hex MD5 of the text's UTF-8 bytes. */
    public static String getMD5Str(String text) {
        return MD5.get32MD5Str(text);
    }
}
