/*
 * Changes a user's password with a POST to Server.MOD_PSD_URL that carries the email, the current
 * password and the new one, and parses the reply as a Result. Unlike LoginTask, the constructor
 * takes the three strings before the ILoadingFinish. The Context goes to BaseTask's
 * progressContext field.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Result;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPsdTask extends BaseTask<Result> {
    private static final String TAG = ModifyPsdTask.class.getSimpleName();

    /**
     * These fields are package-private, so other classes in this package can read or replace them
     * before getPostParams runs.
     */
    String mEmail;
    String mPassword;
    String mNewPassword;

    public ModifyPsdTask(String email, String password, String newPassword,
                         ILoadingFinish loadingFinish, Context context) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<Result>() {}.getType());
        this.mEmail = email;
        this.mPassword = password;
        this.mNewPassword = newPassword;
        this.progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.MOD_PSD_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The old password goes under password and the new one under new_password. Nothing here
        // checks that they differ.
        nameValuePairs.add(new BasicNameValuePair("email", mEmail));
        nameValuePairs.add(new BasicNameValuePair("password", mPassword));
        nameValuePairs.add(new BasicNameValuePair("new_password", mNewPassword));
        return nameValuePairs;
    }
}
