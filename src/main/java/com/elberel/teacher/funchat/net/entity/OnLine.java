/*
 * Reply to going online, returning the teacher id in uid.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class OnLine implements Serializable {
    private static final long serialVersionUID = 1L;

    //    老师tch_id	uid	int
    public int uid;
}
