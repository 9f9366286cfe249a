/*
 * Stand-in for the old Qiniu upload SDK, which can't be had here: a working replacement for the
 * members the app calls. Uploads go to the backend stand-in, which keeps the files (see io.IO).
 */
package com.qiniu.auth;

/**
 * Holds the upload token the backend handed out.
 */
public class Authorizer {

    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
