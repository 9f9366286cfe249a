/*
 * Asks the image censor endpoint about one image with a GET request, putting the image's full URL
 * in the query string instead of sending form fields. Before the key is appended, it is widened to
 * a full URL from values stored in Prefs, and the reply is read as a CheckImageTask.
 */
package com.elberel.teacher.funchat.net.task;

import android.text.TextUtils;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CheckImageTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class GetCheckImageTask extends BaseTask<CheckImageTask> {

    private String key;

    public GetCheckImageTask(String key, ILoadingFinish loadingFinish) {
        super(HttpRequest.HttpMethod.GET, loadingFinish, new TypeToken<CheckImageTask>() {
        }.getType());
        this.key = key;
    }

    @Override
    protected String getUrl() {
        // The base address comes from the application class rather than Server, and the result of
        // getImgUrl is joined straight after "key=".
        return FunChatTeacherApplication.REQ_ADDR_PER + "/image/censor?key=" + getImgUrl(key);
    }

    // Turns a relative image key into a full URL using the stored image prefix or the avatar's path
    private String getImgUrl(String object) {
        if (TextUtils.isEmpty(object)) {
            return object;
        } else if (!object.startsWith("http://")
                && !object.startsWith("https://")) {
            String prefix = Prefs.getInstance().getImgUrlPreStr();
            // The stored prefix always wins, and the avatar path is consulted only when that
            // prefix is empty.
            if (TextUtils.isEmpty(prefix)) {
                String temp = Prefs.getInstance().getAvatar();
                if (!TextUtils.isEmpty(temp) && temp.contains("/")) {
                    prefix = temp.substring(0, temp.lastIndexOf("/") + 1);
                }
            }
            object = prefix + object;
        }
        return object;
    }
}
