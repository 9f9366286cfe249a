/*
 * Shows the activity_course_main layout through xUtils' ContentView annotation and handles the two
 * action bar buttons, of which only the left one has an action.
 */
package com.elberel.teacher.funchat.course;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_course_main)
public class CourseAddActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick {

    /**
     * The back button returns RESULT_OK to the caller before closing.
     */
    public void onLeftButtonClick() {
        setResult(RESULT_OK);
        finish();
    }

    public void onRightButtonClick() {
    }

}
