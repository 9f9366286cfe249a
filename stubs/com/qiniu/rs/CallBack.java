/*
 * Stand-in for the old Qiniu upload SDK, which can't be had here (see com.qiniu.io.IO).
 */
package com.qiniu.rs;

/**
 * Told of one upload on the main thread: its progress in bytes, then success or failure.
 */
public abstract class CallBack {

    public abstract void onStart();

    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);
}
