/*
 * Teacher review state: the tch_type account kind, the is_examine pass flag and the is_complete
 * submission flag. An int field left unset stays 0.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class CheckExamineBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /*
    老师登录类型(1paypal账户老师 2wise账户老师）
    */
    public int tch_type;

    /*
    是否通过审核（1为是）, 老师没有提交资料时此字段不存在
    */
    public int is_examine;

    /*
    老师是否已经提交资料(0老师没有提交资料 1老师见资料提交,等待审核)
    */
    public int is_complete;


}
