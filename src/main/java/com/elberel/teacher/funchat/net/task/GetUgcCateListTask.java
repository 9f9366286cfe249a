/*
 * Fetches the UGC course category list as a list of CateNode entries by POST. It takes only a
 * listener and overrides only getUrl, so it declares no form pairs and sets no progressContext.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CateNode;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 获取UGC课程分类
 */
public class GetUgcCateListTask extends BaseTask<List<CateNode>> {

    private static final String TAG = GetUgcCateListTask.class.getSimpleName();

    public GetUgcCateListTask(ILoadingFinish listener) {
        super(HttpRequest.HttpMethod.POST, listener, new TypeToken<List<CateNode>>() {
        }.getType());
    }

    @Override
    protected String getUrl() {
        return Server.URL_TEACHER_GETCATEGORYLIST;
    }
}
