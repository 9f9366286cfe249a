/*
 * Builds display strings for a location and strips an image-URL prefix from URL strings. The user
 * variant turns province and city codes into names through RawValueUtil and joins them after a
 * fixed country label with a middle dot. The teacher variant returns its stored field as is. The
 * URL helpers remove the prefix held by Prefs when a string begins with it.
 */
package com.elberel.teacher.funchat.utils;

import com.elberel.teacher.funchat.Profile.entity.UserDetailInfo;
import com.elberel.teacher.funchat.rankings.teacher_detail.TeacherlInfo;

import java.util.ArrayList;

public class AddreassUtil {

    public static String getAddress(UserDetailInfo info) {
        if (info == null) {
            return null;
        }

        String provinceCode = info.province;
        String cityCode = info.city;
        String sProvince = RawValueUtil.getProvince(provinceCode);
        String sCity = RawValueUtil.getCity(cityCode);
        String result = "";
        // Example: province name "A" and city name "B" give "CHINA·A·B"; with no province name the
        // result starts as "CHINA" and becomes "CHINA·B".
        if (sProvince != null && sProvince.length() > 0) {
            result = "CHINA" + "·" + sProvince;
        } else {
            result = "CHINA" + "";
        }
        if (sCity != null && sCity.length() > 0) {
            if (result != null && result.length() > 0) {
                result += "·" + sCity;
            } else {
                result = sCity;
            }
        }
        return result;
    }

    public static String getAddress(TeacherlInfo info) {
        if (info == null) {
            return null;
        }

        return info.country_cn;
    }

    public static ArrayList<String> formatUrls(ArrayList<String> url){
        // Each match is replaced at the same index with remove then add, so the size never changes
        // and the index loop stays aligned. The caller's list is modified and also returned.
        for (int i = 0;i<url.size();i++){
            String string = url.get(i);
            if (string.startsWith(Prefs.getInstance().getImgUrlPreStr())){
                String newString = string.replaceAll(Prefs.getInstance().getImgUrlPreStr(),"");
                url.remove(i);
                url.add(i,newString);
            }
        }
        return url;
    }

    public static String formatUrl(String url){
        // Null becomes an empty string rather than null.
        if (url == null){
            return "";
        }

        if (url.startsWith(Prefs.getInstance().getImgUrlPreStr())){
            return url.replaceAll(Prefs.getInstance().getImgUrlPreStr(),"");
        } else {
            return url;
        }
    }
}
