/*
 * Fetches the shared CommonData record by POST. The class defines only the address and the result
 * type, and getPostParams is left to BaseTask.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CommonData;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class GetCommonDataTask extends BaseTask<CommonData> {
    public GetCommonDataTask(ILoadingFinish iLoadingFinish) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<CommonData>() {
        }.getType());
    }

    @Override
    protected String getUrl() {
        return Server.GET_COMMON_DATA;
    }
}
