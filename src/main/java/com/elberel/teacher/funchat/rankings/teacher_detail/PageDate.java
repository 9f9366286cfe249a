/*
 * Generic serializable page envelope: paging counters (total, page, page_size, pages), one page of
 * data items and a tch_id.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import java.io.Serializable;
import java.util.List;

/**
 * Callers choose the element type T. For example, a response with page 2 of pages 5 and page_size
 * 20 holds up to 20 items in data.
 */
public class PageDate<T> implements Serializable {
    private static final long serialVersionUID = 24L;
    public int total;
    public int page;
    public int page_size;
    public int pages;
    public List<T> data;
    public int tch_id;

    @Override
    public String toString() {
        return "PageDate{" +
                "total=" + total +
                ", page=" + page +
                ", page_size=" + page_size +
                ", pages=" + pages +
                ", data=" + data +
                ", tch_id=" + tch_id +
                '}';
    }
}
