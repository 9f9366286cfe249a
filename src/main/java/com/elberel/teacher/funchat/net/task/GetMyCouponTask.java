/*
 * Fetches coupon data by POST, parsed as one Coupon. Only the address and the result type are
 * defined here, and this class adds no form fields.
 */
package com.elberel.teacher.funchat.net.task;

import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.BaseTask;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Coupon;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;

public class GetMyCouponTask extends BaseTask<Coupon> {
    public static final String TAG = GetMyCouponTask.class.getSimpleName();

    public GetMyCouponTask(ILoadingFinish iLoadingFinish) {
        super(HttpRequest.HttpMethod.POST, iLoadingFinish, new TypeToken<Coupon>() {
        }.getType());
    }

    @Override
    protected String getUrl() {
        return Server.GET_MY_COUPON_URL;
    }
}
