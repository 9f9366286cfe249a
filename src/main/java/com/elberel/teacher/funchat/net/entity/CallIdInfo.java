/*
 * Reply carrying a single call id, cid.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class CallIdInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int cid;
}
