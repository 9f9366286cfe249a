/*
 * Carries the empty target object whose fields UrlParser fills in by reflection.
 */
package com.elberel.teacher.funchat.navi;

/**
 * 用户指定需要解析成对的数据
 */
public class ParseDataType<T> {

    public T object;
}
