package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Category tree: pid is the parent's id and children holds the subtree. toString prints children
 * recursively, so a deep tree yields a long string.
 */
public class CateNode implements Serializable{
    private static final long serialVersionUID = 1L;

//    id	int	栏目id
    public int id;

//    name	String	栏目名称
    public String name;

//    pid	int	父级栏目ID
    public int pid;

//    creat_time	String	添加时间
    public String creat_time;

//    children	子栏目
    public List<CateNode> children;

    @Override
    public String toString() {
        return "CateNode{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", pid=" + pid +
                ", creat_time='" + creat_time + '\'' +
                ", children=" + children +
                '}';
    }
}
