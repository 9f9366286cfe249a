/*
 * One course entry holding the price as a string, a list of file strings and buy_status; toString
 * prints the fields from id through buy_status.
 */
package com.elberel.teacher.funchat.net.entity;

import java.util.ArrayList;

public class UGCCourseBean {
    public int id;
    public int timeslot;
    /**
     * Because price is a string, sums or comparisons need parsing first.
     */
    public String price;
    public int pricetype;
    public int curnum;
    public int shstatus;
    public String cover;
    public ArrayList<String> file;
    public int buy_status; //0:未售出 1：预扣费 2：已售
    public String title_en;
    public String file_path; //英语文件

    @Override
    public String toString() {
        // title_en and file_path do not appear in this text.
        return "UGCCourseBean{" +
                "id=" + id +
                ", timeslot=" + timeslot +
                ", price='" + price + '\'' +
                ", pricetype=" + pricetype +
                ", curnum=" + curnum +
                ", shstatus=" + shstatus +
                ", cover='" + cover + '\'' +
                ", file=" + file +
                ", buy_status=" + buy_status +
                '}';
    }
}
