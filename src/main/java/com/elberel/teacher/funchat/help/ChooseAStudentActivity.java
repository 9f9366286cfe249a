/*
 * Shows two tab pages, chat history and messages, in a ViewPager, with a sliding indicator under
 * the tab labels. Tab taps and page swipes both go through onClickMsg and onClickHistory. These
 * use the shared flag to ignore repeats, then start the indicator slide and switch the page. When
 * the slide ends, its listener paints the selected tab from the same flag. The adapter keeps
 * videoFragment and msgFragment pointing at the fragment instances actually on screen, and the
 * message page is loaded the first time it is selected.
 */
package com.elberel.teacher.funchat.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.welvonor.publicutils.DisplayUtil;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseAStudentActivity extends FragmentActivity implements ActionBarViewHelper.OnActionBarButtonClick {
    private static final String TAG = "ChooseAStudentActivity";
    
    private static final int FLAG_MSG = 1;
    private static final int FLAG_HISTORY = 2;
    
    private View vSlideL;
    private View vSlideR;
    
    private ViewPager vPager;
    private TextView tvMessages;
    private TextView tvChatHistory;
    
    private ChatHistoryFragment videoFragment;
    private MsgHistoryFragment msgFragment;
    
    /**
     * Starts as FLAG_HISTORY because page 0, chat history, is shown first; it must match the
     * current page or the early returns in the click handlers would skip a needed switch.
     */
    private int flag = FLAG_HISTORY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_a_student);
        
        init();
    }

    /**
     * Views are looked up first, since initViewPager sets the adapter and listener on vPager.
     */
    private void init() {
        vSlideL = findViewById(R.id.v_slide_left);
        vSlideR = findViewById(R.id.v_slide_right);
        vPager = (ViewPager) findViewById(R.id.view_pager);
        tvMessages = (TextView) findViewById(R.id.tv_messages);
        tvChatHistory = (TextView) findViewById(R.id.tv_chat_history);
        
        initActionBar();
        initViewPager();
    }
    
    private void initActionBar() {
        ActionBarViewHelper helper = new ActionBarViewHelper(
                ChooseAStudentActivity.this, getSupportActionBar(), this, 
                R.string.choose_student, R.drawable.back_selector,
                0, 0, 0) ;
        helper.show();
    }
    
    /**
     * Wraps the activity with FLAG_DELEGATE on each call; getSupportActionBar reads the bar
     * through it and initActionBar hands that bar to the helper.
     */
    protected final ActionBarSherlock getSherlock() {
        return ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE) ;
    }

    public com.actionbarsherlock.app.ActionBar getSupportActionBar() {
        return getSherlock().getActionBar() ;
    }
    
    private void initViewPager() {
        videoFragment = new ChatHistoryFragment();
        msgFragment = new MsgHistoryFragment();
        
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(videoFragment);
        list.add(msgFragment);
        
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
        vPager.setAdapter(adapter);
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**点击了Msg*/
    public void onClickMsg(View v) {
        // The flag is set before setCurrentItem, so the onPageSelected callback that follows calls
        // back into this method and returns here instead of sliding again.
        if (flag == FLAG_MSG)
            return;
        
        flag = FLAG_MSG;
        // Moves the left indicator right by half the screen width, e.g. 540 px on a 1080 px wide
        // screen, which is where the right indicator sits.
        slideView(vSlideL, 0, DisplayUtil.getScreenWidth(this)/2.0F);
        vPager.setCurrentItem(1);
    }
    /**点击了History*/
    public void onClickHistory(View v) {
        if (flag == FLAG_HISTORY)
            return;
        
        flag = FLAG_HISTORY;
        // The negative offset moves the right indicator left by half the screen width, back over
        // the first tab.
        slideView(vSlideR, 0, -DisplayUtil.getScreenWidth(this)/2.0F);
        vPager.setCurrentItem(0);
    }
    
    /**移动一个view*/
    public void slideView(View view, float fromX, float toX) {
        // No fill-after is set, so the view snaps back when the animation ends; onAnimationEnd
        // then hides it and shows the other indicator, which already sits at the destination.
        TranslateAnimation mHiddenAction = new TranslateAnimation(fromX, toX, 0, 0);
        mHiddenAction.setDuration(300);

        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads flag when the 300 ms slide ends, so the colours and visible indicator
                // follow the last selected tab.
                if (flag == FLAG_HISTORY) {
                    vSlideL.setVisibility(View.VISIBLE);
                    vSlideR.setVisibility(View.INVISIBLE);
                    
                    tvChatHistory.setTextColor(getResources().getColor(R.color.blue_normal));
                    tvMessages.setTextColor(getResources().getColor(R.color.grey));
                } else {
                    vSlideL.setVisibility(View.INVISIBLE);
                    vSlideR.setVisibility(View.VISIBLE);
                    
                    tvChatHistory.setTextColor(getResources().getColor(R.color.grey));
                    tvMessages.setTextColor(getResources().getColor(R.color.blue_normal));
                }
            }
        });
        view.startAnimation(mHiddenAction);
    }
    
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            AppLog.d(TAG, "onPageSelected .. in ..");
            // Swipes reuse the tap handlers; if a tap already set the flag, these calls return at
            // once.
            if (position == 0) {
                onClickHistory(tvChatHistory);
            } else {
                onClickMsg(tvMessages);
                
                // loadFirstTime runs only while getPageCount() reports 1, so later visits to the
                // page do not load it again.
                if (msgFragment.getPageCount() == 1) {
                    msgFragment.loadFirstTime();
                    AppLog.d(TAG, "msgFragment.loadFirstTime() .. in .. ");
                }
            }
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    
    class MyFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);

            this.list = list;
        }

        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the FragmentManager can hand back an existing fragment instead of
            // calling getItem, so the list and the activity fields are replaced with the instance
            // really shown; otherwise msgFragment would be a fresh, unattached object.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            list.set(position, fragment);
            if (fragment instanceof MsgHistoryFragment) {
                msgFragment = (MsgHistoryFragment) fragment;
            } else if (fragment instanceof ChatHistoryFragment) {
                videoFragment = (ChatHistoryFragment) fragment;
            }
            return fragment;
        }

        public int getCount() {
            return list.size();
        }
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
    }
}
