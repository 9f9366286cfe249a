package com.elberel.teacher.funchat.navi;

import android.net.Uri;
import android.text.TextUtils;

import com.welvonor.publicutils.log.AppLog;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * 协议报文解析
 * nicetalk://page5?token=!this_is_token!&param2=param2&param3=param3
 */
public class UrlParser<T> implements IUrlParser<T> {
    private static final String TAG = "UrlParser";

    @Override
    public UrlData<T> parse(String urlStr, ParseDataType<T> parseDataType) {
        //定义对象准备返回
        UrlData<T> urlData = new UrlData<>();

        if (parseDataType == null || parseDataType.object == null) {
            AppLog.e(TAG, "parse,parseDataType error.");
            urlData.isParseOk = false;
            return urlData;
        }

        if (TextUtils.isEmpty(urlStr)) {
            AppLog.e(TAG, "parse,urlStr error.");
            urlData.isParseOk = false;
            return urlData;
        }
        //解析URL
        Uri uri = Uri.parse(urlStr);
        if (uri == null) {
            AppLog.e(TAG, "parse,uri error.");
            urlData.isParseOk = false;
            return urlData;
        }

        //协议
        urlData.protocol = uri.getScheme();
        if (TextUtils.isEmpty(urlData.protocol)) {
            AppLog.e(TAG, "parse,protocol error.");
            urlData.isParseOk = false;
            return urlData;
        }

        //跳转的页面
        String host = uri.getHost();
        urlData.action = host;

        //如果action为空，则为错误
        if (TextUtils.isEmpty(urlData.action)) {
            // An empty host also rules out opaque URIs such as mailto:a, on which
            // getQueryParameterNames below would throw.
            AppLog.d(TAG, "parse page == null");
            urlData.isParseOk = false;
            return urlData;
        }

        // Data is assigned before the field and parameter checks, so a target with no fields, or a
        // URL with no query, still returns as a success carrying the untouched object.
        urlData.data = parseDataType.object;

        //解析uri的数据
        Field[] fields = parseDataType.object.getClass().getDeclaredFields();
        // getDeclaredFields sees only fields declared on the target's own class, not inherited
        // ones.
        if (fields == null || fields.length == 0) {
            AppLog.d(TAG, "parseUri,T has no field..");
            return urlData;
        }

        //各个参数
        Set<String> paramNames = uri.getQueryParameterNames();
        if (paramNames == null || paramNames.size() == 0) {
            AppLog.d(TAG, "parseUri paramNames == null");
            return urlData;
        }
        try {
            for (Field field : fields) {
                //反射field的name/取到所对应的值，设置进去
                String name = field.getName();
                AppLog.d(TAG, "parseUri,field name:" + name);
                if (paramNames.contains(name)) {
                    //取到值
                    String value = uri.getQueryParameter(name);
                    //反射field，设置数据
                    field.setAccessible(true);
                    // getQueryParameter returns a decoded String, so each matching field must be a
                    // String. Any other type makes set throw IllegalArgumentException, which this
                    // catch does not cover.
                    field.set(urlData.data, value);
                }
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            urlData.isParseOk = false;
        }
        return urlData;
    }
}
