/*
 * One image-check poll result, holding status and msg as package-private strings.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;

public class CheckImageTask implements Serializable {
    String status;
    String msg;

    /*
    * status
    * 图片是否合法:1为已经返回合法结果，需要判断当前返回的图片id是否和上传的一致
    * 0为图片通过上传图片鉴黄处理，但是没有返回图片处理结果，继续循环等待结果返回
    * 图片处理错误:若不存在error不会返回接口，所以不必考虑，图片处理错误
    * */

}
