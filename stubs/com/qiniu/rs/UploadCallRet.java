/*
 * Stand-in for the old Qiniu upload SDK, which can't be had here (see com.qiniu.io.IO).
 */
package com.qiniu.rs;

/**
 * A successful upload: the key the file is stored under and its hash.
 */
public class UploadCallRet extends CallRet {

    private final String key;
    private final String hash;

    public UploadCallRet(int statusCode, String response, String key, String hash) {
        super(statusCode, response, null);
        this.key = key;
        this.hash = hash;
    }

    public String getKey() {
        return key;
    }

    public String getHash() {
        return hash;
    }
}
