/*
 * Row holder for a chat history entry, adding comment, age and expand views to the shared base
 * fields.
 */
package com.elberel.teacher.funchat.history.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

public class ChatItemHolder extends BaseHolder {
    /**
     * Hides BaseHolder's instance TYPE field; a BaseHolder-typed reference still reads that field,
     * not this constant.
     */
    public static final int TYPE = 2;
    public int resId = R.layout.chat_history_item;

    public TextView tvCmtInfo;
    public TextView tvClickCmt;
    public TextView tvAge;

    public ImageView ivExpand;

    public LinearLayout rytAge;

    public View dividerView;

    public ImageView ivAge;
}
