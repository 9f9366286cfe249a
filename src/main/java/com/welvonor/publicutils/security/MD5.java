/*
 * Offers three ways to turn a string into the 32-character lowercase hex form of its MD5 digest.
 * They differ in charset and in how they fail. get32MD5 and Md5 encode with the platform default
 * charset and get32MD5Str with UTF-8, so non-ASCII input can hash differently.
 */
package com.welvonor.publicutils.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
    private static final String TAG = "MD5";

    /**
     * 返回32位MD5码
     */
    public static String get32MD5(String str)
    {
        char hexDigits[] =
                { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try
        {
            // Any exception, including a null str failing here, is swallowed below and yields
            // null.
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char hexChars[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md)
            { // 遍历数组
                // Each byte becomes two hex chars, high nibble then low; for example 0x3A gives
                // '3' then 'a'. The & 0xf keeps the index in 0..15 even for negative bytes, whose
                // sign bits the int shift carries in.
                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                hexChars[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(hexChars);
        }
        catch (Exception e)
        {

        }

        return null;
    }

    public static String Md5(String plainText)
    {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Only NoSuchAlgorithmException is caught, so a null plainText throws to the caller
            // instead of returning null.
            messageDigest.update(plainText.getBytes());
            byte b[] = messageDigest.digest();

            int i;
            StringBuffer buf = new StringBuffer("");

            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];

                // Maps the signed byte into 0..255 (-1 becomes 255), then pads values below 16 so
                // each byte gives exactly two digits (5 becomes "05").
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");

                buf.append(Integer.toHexString(i));
            }

            result = buf.toString();		//32位的加密
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    public final static String get32MD5Str(String s) {
        MessageDigest mdInst = null;
        try {
            mdInst = MessageDigest.getInstance("MD5");
            mdInst.reset();
            // UTF-8 makes this result independent of the device's default charset.
            mdInst.update(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm ends the whole process instead of returning.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] md = mdInst.digest();

        StringBuffer resultBF = new StringBuffer();
        for (int i = 0; i < md.length; i++)
        {
            // The 0xff mask gives the unsigned value; a one-digit result such as "a" for 0x0a is
            // stored as "0a".
            if (Integer.toHexString((0x000000ff & md[i])).length() == 1)
            {
                resultBF.append("0");
                resultBF.append(Integer.toHexString(0x000000ff & md[i]));
            }
            else
            {
                resultBF.append(Integer.toHexString(0x000000ff & md[i]));
            }
        }
        return resultBF.toString();
    }

}
