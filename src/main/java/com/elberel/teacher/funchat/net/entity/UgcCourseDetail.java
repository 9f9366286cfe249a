/*
 * Full detail of a course, nesting a buyer list and a share block. Since UgcBuyerInfo and
 * UgcCourseShare are Serializable too, the whole object graph can be serialized.
 */
package com.elberel.teacher.funchat.net.entity;

import java.io.Serializable;
import java.util.List;

public class UgcCourseDetail implements Serializable {
    public String title;
    public String cover;
    public int pid;
    public int cat_id;
    public int tch_id;
    /**
     * Price arrives as a string, as it does in UGCCourseBean.
     */
    public String price;
    public String description;
    public int pricetype;
    public int curnum;
    public int shstatus;
    public List<UgcBuyerInfo> buylist;
    public String pid_name;
    public String cat_name;
    public List<String> file;
    public String nickname;
    public String avatar;
    public long totaltime;
    public int id;
    public UgcCourseShare share;
    public int buy_status; //课程被售出时为2
}
