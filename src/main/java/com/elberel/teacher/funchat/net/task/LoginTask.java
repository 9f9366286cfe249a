/*
 * Logs a user in by POSTing an email and password to Server.LOGIN_URL, and parses the reply as
 * LoginBean. The Context goes to BaseTask through progressContext, and the ILoadingFinish goes to
 * BaseTask's constructor.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoginBean;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginTask extends BaseTask<LoginBean> {
    public static final String TAG = LoginTask.class.getSimpleName();

    private String email;
    private String password;

    /**
     * Neither credential is checked here, so empty or null strings reach getPostParams as given.
     */
    public LoginTask(ILoadingFinish loadingFinish, String email, String password, Context context) {
        super(HttpRequest.HttpMethod.POST, loadingFinish, new TypeToken<LoginBean>() {}.getType());
        this.email = email;
        this.password = password;
        this.progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.LOGIN_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Sends email first and then password, both exactly as they were passed in.
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        return nameValuePairs;
    }
}
