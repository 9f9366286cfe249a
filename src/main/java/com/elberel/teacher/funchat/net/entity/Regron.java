/*
 * Region entry: a code plus the English language name en.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class Regron implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public String en;//语言英文名称

}
