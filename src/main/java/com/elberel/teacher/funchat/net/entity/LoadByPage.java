/*
 * Generic paged reply: B types the extra info object and T the items in data. data starts as an
 * empty LinkedList, so a reply without data yields an empty list unless the parser sets null.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class LoadByPage<B,T> implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * "total":34,
     * "page":1,
     * "pages":1,
     * "page_size":10,
     * "data":[],
     * "code": "0",
     * "msg": ""
     */
    public int code;
    public String msg;

    public B info;
    public int total;

    public int page;

    public int pages;

    public int page_size;

    public List<T> data = new LinkedList<>();


}
