package com.elberel.teacher.funchat.utils;

import android.content.Context;

import com.welvonor.publicutils.CacheUtils;
import com.welvonor.publicutils.StringUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class FileCacheUtils {

    /**
     * Field names are written in snake_case, for example userName becomes "user_name". Dates use
     * the given pattern. Reading relies on this same instance, so both directions agree.
     */
    private static final Gson mGson = new GsonBuilder()
    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
    .setDateFormat("yyyy-MM-dd HH:mm:ss")
    .create();
    /**
     * @Title: switchObjectToJsonAndSaveToSharePrefs
     * @Description: 将对象序列化为json字符串并，存储到SharedPreferences中.
     * @param @param context
     * @param @param cacheName   文件存储的名称
     * @param @param key 存储内容的key
     * @param @param entity
     */
    public static void switchObjectToJsonAndSaveToSharePrefs(Context context, String cacheName, String key, Object entity){
        if (entity != null) {
            String jsonStr = mGson.toJson(entity);
            CacheUtils.saveStringToSharePrefs(context, cacheName, key, jsonStr);
        } else {
            // A null entity is stored as "", which the reader treats as absent and turns into
            // null.
            CacheUtils.saveStringToSharePrefs(context, cacheName, key, "");
        }
    }

    /**
     * @Title: getObjectFromJsonSharePrefs
     * @Description: 从SharedPreferences里取出json字符串，解析给对应的对象
     * @param @param context
     * @param @param cacheName 存储的SharedPreferences名称
     * @param @param key
     * @param @param typeOfT  对应实例类的Type
     * @param @return
     * @return Object    返回类
     */
    public static Object getObjectFromJsonSharePrefs(Context context, String cacheName, String key, Type typeOfT){
        Object entity = null;
        String jsonStr = CacheUtils.getStringFromSharePrefs(context, cacheName, key, "");
        // A missing or all-whitespace value returns null. Otherwise the caller casts the result to
        // the class behind typeOfT.
        if (!StringUtils.isAllWhiteSpace(jsonStr)) {
            entity = mGson.fromJson(jsonStr, typeOfT);
        }
        return entity;
    }
}
