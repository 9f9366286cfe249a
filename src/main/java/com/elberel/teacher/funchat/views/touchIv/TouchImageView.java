package com.elberel.teacher.funchat.views.touchIv;

import android.content.Context;
import android.util.AttributeSet;

/** The zoomable picture of the lesson-card pager: the image library's TouchImageView. */
public class TouchImageView extends com.obnolia.view.TouchImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
