/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here. A user URI is
 * "<type>:<id>", type 1 a phone number, 2 an email and 3 a user name.
 */
package com.cyvabex.cloud.lemon;

public final class MtcUser {
    private static final String[] TYPES = {"", "phone", "email", "username"};

    private MtcUser() {
    }

    public static String Mtc_UserFormUri(int type, String id) {
        if (id == null || type < 1 || type >= TYPES.length) {
            return null;
        }
        return TYPES[type] + ":" + id;
    }

    /** The id inside a URI; text that holds no type prefix is taken as the id itself. */
    public static String Mtc_UserGetId(String uri) {
        if (uri == null) {
            return null;
        }
        return uri.substring(uri.indexOf(':') + 1);
    }
}
