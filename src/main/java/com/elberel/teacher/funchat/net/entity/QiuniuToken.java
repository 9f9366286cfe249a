/*
 * Upload tokens returned by the server, one each for files, pictures and messages.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class QiuniuToken implements Serializable{

    /**
     * file_token : 文件上传token
     * picture_token : 图片上传token
     */

    public String file_token;
    public String picture_token;

    public String upload_msgtoken;

    /**
     * Prints file_token and picture_token only; upload_msgtoken is not included.
     */
    @Override
    public String toString() {
        return "QiuniuToken{" +
                "file_token='" + file_token + '\'' +
                ", picture_token='" + picture_token + '\'' +
                '}';
    }
}
