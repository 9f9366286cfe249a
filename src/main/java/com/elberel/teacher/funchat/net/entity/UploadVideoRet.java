/*
 * Result of a video upload, holding a single video string.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class UploadVideoRet  implements Serializable {
    public String video;
}
