package com.welvonor.publicutils;

public class StringUtils {

    /**
     * True for null, "" and text made only of spaces, tabs or line breaks.
     */
    public static boolean isAllWhiteSpace(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * "john" gives "John"; null and "" come back as they are.
     */
    public static String upCaseFirstChar(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
}
