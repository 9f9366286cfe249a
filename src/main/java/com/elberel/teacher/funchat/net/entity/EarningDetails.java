package com.elberel.teacher.funchat.net.entity;

import com.elberel.teacher.funchat.myearning.bean.FZEarningDetail;

import java.io.Serializable;
import java.util.List;

/**
 * pages is the total page count. More remain while page is below pages, e.g. page 2 of 3.
 */
public class EarningDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    //总分享
    public int total;
    //    page	int	页码
    public int page;
    //    page_size	int	分页数
    public int page_size;
    //    pages	int	总的页数
    public int pages;
    //    data	array
    public List<FZEarningDetail> data;
}
