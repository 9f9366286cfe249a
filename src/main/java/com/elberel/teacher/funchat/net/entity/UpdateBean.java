package com.elberel.teacher.funchat.net.entity;

/**
 * 更新时接口返回的实体
 */
public class UpdateBean {
    /**
     * The sense is inverted: 0 means already the latest version, and 1 means it is not.
     */
    public int code; //是否最新版本  1：否 0：是
}
