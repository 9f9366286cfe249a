/*
 * A POST task that asks CHECK_IS_EXAMINE for an examine status. It supplies no form fields and
 * reads the reply as a CheckExamineBean, with the context stored in progressContext.
 */
package com.elberel.teacher.funchat.net.task;

import android.content.Context;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CheckExamineBean;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/** 是否面试通过？*/
public class CheckIsExamineTask extends BaseTask<CheckExamineBean> {
    public static final String TAG = CheckIsExamineTask.class.getSimpleName();

    public CheckIsExamineTask(ILoadingFinish finish, Context context) {
        super(HttpRequest.HttpMethod.POST, finish, new TypeToken<CheckExamineBean>(){}.getType());
        this.progressContext = context;
    }

    @Override
    protected String getUrl() {
        return Server.CHECK_IS_EXAMINE;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        // A new empty list is built on each call, so this task supplies no parameters and no list
        // is shared between calls.
        List<NameValuePair> nvs = new ArrayList<NameValuePair>();
        return nvs;
    }


}
