/*
 * Serializable payload of a logged-in-elsewhere push, carrying only an id.
 */
package com.elberel.teacher.funchat.push.data;

import java.io.Serializable;

public class OtherLoginInfo implements Serializable {
    /**
     * 其他地方登录
     */
    private static final long serialVersionUID = 1L;
    public String id;// 接收push的ID
}
