/*
 * Shows a two-tab screen of course lists. getFragments and getTabTitle build matching lists in the
 * same order: the NTCourseFragment list comes first and the UgcCourseFragment list second. A
 * boolean examine flag travels in the launching intent, which createIntent builds and initData
 * reads. When the flag is false, onCreate puts up the no-data view with its own message and image.
 * The left action-bar icon closes the screen.
 */
package com.elberel.teacher.funchat.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseTabActivity;

import java.util.ArrayList;

public class MyCourseTabActivity extends BaseTabActivity implements View.OnClickListener {

    public static final String KEY_IS_EXAMINE = "key_is_examine";
    /**
     * False unless the launching intent carries KEY_IS_EXAMINE set to true.
     */
    private boolean mIsExamine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects the page at index 1 of the fragment and title lists built below.
        setCurrentPage(1);
        // The flag is read here, after super.onCreate, so the check only sees the intent extra if
        // initData has run during that call.
        if(!mIsExamine){
            mNoDataRefreshView.setNoDataTvText(getString(R.string.unisExamine));
            mNoDataRefreshView.setNoDataImg(R.drawable.ic_network_response_no_data);
            mNoDataRefreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Defaults to false, so an intent without the extra makes onCreate show the no-data view.
        mIsExamine = getIntent().getBooleanExtra(KEY_IS_EXAMINE,false);
    }

    @Override
    protected void initActionBar() {
        mLeftIv= (ImageView) findViewById(R.id.base_left_iv);
        mTitleTv= (TextView) findViewById(R.id.base_center_title);
        mRightIv= (ImageView) findViewById(R.id.right_text);

        mTitleTv.setText(R.string.menu_courses_text);
        // The right icon is hidden, so only the left icon gets a click listener.
        mRightIv.setVisibility(View.GONE);

        mLeftIv.setOnClickListener(this);
    }




    @Override
    protected ArrayList<Fragment> getFragments() {
        // The order here must match getTabTitle, since titles and fragments are paired by
        // position.
        ArrayList<Fragment> fragments = new ArrayList<>();
        NTCourseFragment fragment = new NTCourseFragment();
        UgcCourseFragment ugcCourseFragment= new UgcCourseFragment();
        fragments.add(fragment);
        fragments.add(ugcCourseFragment);
        return fragments;
    }

    @Override
    protected ArrayList<String> getTabTitle() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getString(R.string.nt_courses));
        strings.add(getString(R.string.my_courses));
        return strings;
    }

    /**
     * Builds the only intent shape this screen reads: the target class plus the examine flag.
     */
    public static Intent createIntent(Context context , boolean isExamine){
        Intent intent = new Intent(context,MyCourseTabActivity.class) ;
        intent.putExtra(KEY_IS_EXAMINE,isExamine);
        return intent ;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the left icon then closes the screen.
        super.onClick(v);
        if(v==mLeftIv){
            finish();
        }
    }
}
