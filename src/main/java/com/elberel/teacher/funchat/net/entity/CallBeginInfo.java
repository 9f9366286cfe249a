/*
 * Reply to starting a call: the longest allowed length, in seconds.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class CallBeginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 最长通话时长（秒为单位）
    public int seconds;
}
