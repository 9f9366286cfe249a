/*
 * Looks up province and city names by ID in a JSON dictionary shipped as the raw resource unidic.
 * Each lookup reads the whole resource as text, parses it, and picks the group under "100" for
 * provinces or "101" for cities. It returns the string stored under the given ID, or null when the
 * file is unreadable, the JSON or group is missing, or no key matches.
 */
package com.elberel.teacher.funchat.utils;

import android.content.res.Resources;
import android.util.Log;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class RawValueUtil {

    /**
     * Holds a string pair; as a non-static inner class it needs an enclosing RawValueUtil instance
     * to construct.
     */
    public class StrStrMap {
        public String key;
        public String Value;

        StrStrMap(String key, String value) {
            this.key = key;
            this.Value = value;
        }
    }

    private static final String TAG = "RawValueUtil";

    private static String readRawFile() {
        InputStream inputStream = null;
        String retValue = null;
        Resources resources = FunChatTeacherApplication.getInstance().getResources();
        try {
            inputStream = resources.openRawResource(R.raw.unidic);
            // The buffer is sized from available() and decoded with the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            retValue = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retValue;
    }

    /**
     * Re-reads and re-parses the resource on every call. Any JSON error is caught and logged,
     * leaving null.
     */
    public static String getCity(String cityID) {
        Log.d(TAG, "getCity,key:" + cityID);
        String retValue = null;
        String contents = readRawFile();
        if (contents == null) {
            Log.e(TAG, "getCity,param error.");
            return null;
        }
        try {
            JSONObject json = new JSONObject(contents);
            // 从各个地区地区开始遍历
            String provinceNode = json.getString("101");
            // getString returns the nested group as JSON text, so it is parsed again into its own
            // object.
            JSONObject provinceObj = new JSONObject(provinceNode);
            // 遍历子节点
            Iterator<String> countryNodeKeyItor = provinceObj.keys();
            while (countryNodeKeyItor.hasNext()) {
                String provinceNodeKey = countryNodeKeyItor.next();
                if (provinceNodeKey != null && provinceNodeKey.length() > 0) {
                    // Keys in one JSON object are unique, so at most one match sets retValue; a
                    // null cityID never matches and yields null.
                    if (provinceNodeKey.equals(cityID)) retValue = provinceObj.getString(provinceNodeKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getCity,value:" + retValue);
        return retValue;
    }

    public static String getProvince(String provinceID) {
        Log.d(TAG, "getProvince,key:" + provinceID);
        String retValue = null;
        String contents = readRawFile();
        if (contents == null) {
            Log.e(TAG, "getProvince,param error.");
            return null;
        }
        try {
            JSONObject json = new JSONObject(contents);
            // 从各个地区地区开始遍历
            String provinceNode = json.getString("100");
            JSONObject provinceObj = new JSONObject(provinceNode);
            // 遍历子节点
            Iterator<String> countryNodeKeyItor = provinceObj.keys();
            while (countryNodeKeyItor.hasNext()) {
                String provinceNodeKey = countryNodeKeyItor.next();
                if (provinceNodeKey != null && provinceNodeKey.length() > 0) {
                    if (provinceNodeKey.equals(provinceID)) retValue = provinceObj.getString(provinceNodeKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getProvince,value:" + retValue);
        return retValue;
    }

}
