/*
 * Row holder for report entries, inflated from the chat_report_item layout.
 */
package com.elberel.teacher.funchat.history.viewholder;

import com.elberel.teacher.funchat.R;

public class ReportHolder extends BaseHolder {
    public static final int TYPE = 1;
    public int resId = R.layout.chat_report_item;
}
