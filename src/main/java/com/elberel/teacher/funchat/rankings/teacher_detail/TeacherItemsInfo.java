/*
 * Paged list of TeacherItem whose toString prints the inherited paging fields and the data list.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

public class TeacherItemsInfo extends PageDate<TeacherItem> {

    @Override
    public String toString() {
        return "TeacherItemsInfo [total=" + total + ", page=" + page
                + ", page_size=" + page_size + ", pages=" + pages + ", data="
                + data + "]";
    }
}
