/*
 * Converts between strings and the primitive number types: each put method parses its argument and
 * returns zero when the text is not a valid number, and each get method formats a value with
 * String.valueOf.
 */
package com.welvonor.publicutils;

public class StringUtil {

    // =================================short================================================
    public static short putShort(String str) {
        // Out-of-range text fails just like bad text: "40000" is above the short maximum of 32767,
        // so it throws and yields 0, which callers cannot tell apart from a parsed "0".
        try {
            return Short.valueOf(str);
        } catch (NumberFormatException e) {
            return (short) 0;
        }
    }

    public static String getString(short s) {
        return String.valueOf(s);
    }

    // =================================int================================================
    public static int putInt(String str) {
        try {
            // Integer.valueOf also throws NumberFormatException on null, so null input returns 0
            // here.
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getInt(int i) {
        return String.valueOf(i);
    }

    // =================================long================================================
    public static long putLong(String str) {
        try {
            return Long.valueOf(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getLong(long i) {
        return String.valueOf(i);
    }

    // =================================float================================================
    public static float putFloat(String str) {
        // Float parsing accepts exponent forms, so "1e3" returns 1000.0.
        try {
            return Float.valueOf(str);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static String getFloat(float f) {
        return String.valueOf(f);
    }

    // =================================double================================================
    public static double putDouble(String str) {
        try {
            return Double.valueOf(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getDouble(double d) {
        return String.valueOf(d);
    }

}
