/*
 * A tag tree in which each node holds its own fields and a child list of further TagNode objects.
 * toString prints the whole subtree, because the list prints each element's string.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 老师辅表
 * 获取老师一级标签.
 * 
 */
public class TagNode implements Serializable {

        /**
         * Fixed at 1, so the serialized form keeps one id while the fields stay unchanged.
         */
        private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public int select_type;
	public int pid;
	public int is_selected;
	/**
	 * When child is null, toString prints child=null; when it is empty, it prints child=[].
	 */
	public List<TagNode> child;

    @Override
    public String toString() {
        return "TagNode{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", select_type=" + select_type +
                ", pid=" + pid +
                ", is_selected=" + is_selected +
                ", child=" + child +
                '}';
    }
}
