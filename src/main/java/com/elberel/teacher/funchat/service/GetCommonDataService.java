package com.elberel.teacher.funchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CommonData;
import com.elberel.teacher.funchat.net.task.GetCommonDataTask;
import com.elberel.teacher.funchat.utils.Prefs;

/**
 * Fetches the server clock once per start and stores how far the device clock is from it.
 */
public class GetCommonDataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new GetCommonDataTask(new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String requestTag, Object data) {
                CommonData commonData = (CommonData) data;
                // Both sides are in seconds. Example: device 1,000,030 and server 1,000,000 give
                // an offset of -30, which Prefs.getServerTime adds to the device clock.
                long offset = commonData.server_time - System.currentTimeMillis() / 1000;
                Prefs.getInstance().saveServerTimeOffset(offset);
                // Both paths stop the service. A failed request keeps the previously stored offset.
                stopSelf();
            }

            @Override
            public void onLoadingFail(String requestTag, CError err) {
                stopSelf();
            }
        }).request(false);
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
