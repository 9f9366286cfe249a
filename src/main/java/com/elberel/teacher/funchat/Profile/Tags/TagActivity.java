/*
 * Runs the step-by-step tag picker: it loads the tag groups, builds one TagFragment page per group
 * and shows them in a pager with swiping turned off. Pages change only through the fragments'
 * previous and next callbacks and the back key, and mPosition records the page shown. On the last
 * page the fragment calls saveTask, which sends every chosen tag through TagsHelper. A failed load
 * closes the screen.
 */
package com.elberel.teacher.funchat.Profile.Tags;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.Window;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseFragmentActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.TagNode;
import com.elberel.teacher.funchat.net.task.GetTagsTask;
import com.elberel.teacher.funchat.views.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends BaseFragmentActivity implements
        ILoadingFinish {
    private List<Fragment> mListFragment;
    private List<TagNode> mList;
    private CustomViewPager mViewPager;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built again from the reloaded groups, so the saved pages, which would come
        // back without their data, are not restored.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_perfe);
        // The request only starts the load; stepView runs later from onLoadingSuccess and uses
        // mViewPager, which init assigns.
        requestTask();
        init();
    }

    private void init() {
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager_perfe);
        mViewPager.setPagingEnabled(false);
        mPosition = 0;
    }

    private void requestTask() {
        new GetTagsTask(this, this).request();
    }

    public void saveTask() {
        TagsHelper.saveTagsTask(mList, mActivity);
    }

    /**
     * Each group becomes one page holding its index, name, selection limit and child list, and
     * only the final page is flagged as last so it shows the done button. For example, three
     * groups give pages 0, 1 and 2, with page 2 flagged.
     */
    private void stepView() {
        mListFragment = new ArrayList<Fragment>();
        for (int i = 0; i < mList.size(); i++) {
            TagFragment tagFragment = new TagFragment();
            tagFragment.setData(i, mList.get(i).name, mList.get(i).select_type,
                    mList.get(i).child);
            if (i == mList.size() - 1) {
                tagFragment.setLastOne(true);
            }
            mListFragment.add(tagFragment);
        }
        MyFragmentPagerAdapter fragmentAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), mListFragment);
        mViewPager.setAdapter(fragmentAdapter);
    }

    /**
     * Position is the page the request came from. The first page has no earlier page, so the call
     * is ignored there; otherwise the pager moves to position - 1 and mPosition follows it.
     */
    public void onPreClick(View v, int position) {
        if (position == 0) {
            return;
        }
        mPosition = position - 1;
        mViewPager.setCurrentItem(mPosition);
    }

    /**
     * Moves the pager one page forward and records the new page in mPosition, which onBackPressed
     * later reads.
     */
    public void onNextClick(View v, int position) {
        if (position == mList.size()) {
            ToastUtils.show(this, "Submit");
        } else {
            mPosition = position + 1;
            mViewPager.setCurrentItem(mPosition);
        }
    }

    @Override
    public void onLoadingSuccess(String url, Object obj) {
        // A null result leaves the screen with no pages. Otherwise the list holds every group, and
        // saveTask later submits it with the choices the fragments marked on its nodes.
        if (obj == null) {
            return;
        }
        List<TagNode> list = (List<TagNode>) obj;
        mList = list;
        stepView();
    }

    @Override
    public void onLoadingFail(String url, CError error) {
        ToastUtils.show(this, getResources().getString(R.string.network_not_ok));
        finish();
    }

    /**
     * Serves the prebuilt fragments by index, so the list passed in fixes both the page count and
     * the page order.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous tag page, and leaves from the first page
        if (mPosition == 0) {
            super.onBackPressed();
            return;
        }
        onPreClick(null, mPosition);
    }
}
