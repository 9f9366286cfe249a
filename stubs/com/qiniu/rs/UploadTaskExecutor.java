/*
 * Stand-in for the old Qiniu upload SDK, which can't be had here (see com.qiniu.io.IO).
 */
package com.qiniu.rs;

/**
 * A running upload. After cancel its callback hears nothing more.
 */
public class UploadTaskExecutor {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
