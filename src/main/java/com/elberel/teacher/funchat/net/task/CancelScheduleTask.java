/*
 * A POST task with which the teacher cancels or deletes a scheduled lesson. The constructor stores
 * lsn_open_id, uid and type, and getPostParams sends all three as decimal strings to
 * CANCELE_SCHEDU_URL.
 */
package com.elberel.teacher.funchat.net.task;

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

/** 外教取消或退课任务.*/
public class CancelScheduleTask extends BaseTask<Result> {
    private static final String TAG = "CancelScheduleTask";

    //取消类型
    public static final int TYPE_CANCEL = 1;
    /**
     * These are the two values named for type; the constructor itself accepts any int without
     * checking it.
     */
    public static final int TYPE_DELETE = 2;

    private int lsn_open_id;
    private int uid;
    /** 类型  1 表示老师取消课程,2 表示老师删除课程 */
    private int type;

    /**构造方法.*/
    public CancelScheduleTask(int lsn_open_id, int uid, int type, ILoadingFinish finish) {
        super(HttpRequest.HttpMethod.POST, finish,  new TypeToken<Result>(){}.getType());
        this.lsn_open_id = lsn_open_id;
        this.uid = uid;
        this.type = type;
    }

    @Override
    protected String getUrl() {
        return Server.CANCELE_SCHEDU_URL;
    }

    @Override
    protected List<NameValuePair> getPostParams() {
        List<NameValuePair> nvs = new ArrayList<NameValuePair>();
        // Each int becomes its decimal text; for example, TYPE_DELETE is posted as type="2" and
        // TYPE_CANCEL as type="1".
        nvs.add(new BasicNameValuePair("lsn_open_id", lsn_open_id+""));
        nvs.add(new BasicNameValuePair("uid", uid+""));
        nvs.add(new BasicNameValuePair("type", type+""));
        return nvs;
    }

}
