/*
 * Shows a paged list of the buyers of one lesson, loaded from the server ten at a time, and opens
 * a chat with a buyer when the row is tapped, unless that buyer is blocked. onCreate binds the
 * views, reads the lesson id, installs the click and scroll listeners, then requests page zero.
 * The scroll listener and the request callbacks share mPage, mLoading and mHasMore: a new page is
 * requested only when the list rests on its last row, no request is pending and the last reply was
 * a full page.
 */
package com.elberel.teacher.funchat.course.ugc_course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.chat.BlockHelper;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.LoadByPage;
import com.elberel.teacher.funchat.net.entity.UgcBuyerInfo;
import com.elberel.teacher.funchat.net.task.GetUgcBuyersTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyersActivity extends BaseActivity implements
        ActionBarViewHelper.OnActionBarButtonClick {

    private static final String KEY_DATA = "key_data";
    private static final String KEY_LESSON_ID = "key_lesson_id";
    private TextView mNotice;
    private ListView mListView;
    private BuyersListAdapter mAdapter;
    private List<UgcBuyerInfo> mBuylist = new ArrayList<UgcBuyerInfo>();
    /**
     * Number of buyers asked for per request; a reply shorter than this ends paging through
     * mHasMore.
     */
    private int mPageSize = 10;
    /**
     * Page index sent with each request, starting at 0; it is incremented before a further request
     * and stepped back when that request fails.
     */
    private int mPage;
    private boolean mHasMore = true;
    /**
     * True from the start of a request until either callback runs, so the scroll listener cannot
     * issue an overlapping request.
     */
    private boolean mLoading;
    private int mLessongId;

    public static Intent getIntent(Context mContext,
            List<UgcBuyerInfo> mBuylist) {
        Intent intent = new Intent(mContext, BuyersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DATA, (Serializable) mBuylist);

        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Intent for opening the list of one lesson; initData reads the id back, and an id of 0 shows
     * the notice instead of a list.
     */
    public static Intent createIntent(Context mContext, int lessonId) {
        Intent intent = new Intent(mContext, BuyersActivity.class);
        intent.putExtra(KEY_LESSON_ID, lessonId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyers);
        initActionBar();
        // initView must run before initData, which writes to mNotice and mListView, and initData
        // before getData, which needs the lesson id and the adapter.
        initView();
        initData();
        getData();
    }

    private void initData() {
        mLessongId = getIntent().getIntExtra(KEY_LESSON_ID, 0);
        // Zero is also the default for a missing extra; in that case no adapter is set and getData
        // returns at once.
        if (mLessongId == 0) {
            mNotice.setText("No buyer");
            mNotice.setVisibility(View.VISIBLE);
            return;
        }
        // The adapter is given mBuylist, and getData hands it the same list again after appending
        // each page.
        mAdapter = new BuyersListAdapter(this);
        mAdapter.setList(mBuylist);
        mListView.setAdapter(mAdapter);


        // 点击学生跳转页面
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final UgcBuyerInfo buyerInfo = mAdapter
                        .getItem(position);

                if (buyerInfo == null) {
                    return;
                }

                // The block check reports through a callback, and the chat opens only if it
                // reports the buyer as not blocked.
                BlockHelper.check(buyerInfo.uid, buyerInfo.u_ucid, buyerInfo.u_from,
                        new BlockHelper.IIsBlocked() {

                            @Override
                            public void onIsBlocked(boolean isBlocked) {

                                if (isBlocked) {
                                    return;
                                }

                                // The chat account is derived from the buyer's source, uid and
                                // ucid, which are also passed to the chat screen.
                                String account = CyvabexDataHelper.getCyvabexAccount(buyerInfo.u_from, buyerInfo.uid, buyerInfo.u_ucid);
                                Intent intent = ChatActivity.createIntent(BuyersActivity.this,
                                        buyerInfo.uid,
                                        account,
                                        buyerInfo.nickname,
                                        buyerInfo.avatar,
                                        buyerInfo.u_from,
                                        buyerInfo.u_ucid);
                                startActivity(intent);

                            }
                        });
            }
        });

        // 分页方法
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (mHasMore && !mLoading
                        && (view.getCount() == view.getLastVisiblePosition() + 1)
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example: with 10 rows loaded and row 9 as the last visible one, getCount()
                    // is 10 and equals 9 + 1, so once scrolling stops page 1 is requested.
                    mPage++;
                    getData();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void initView() {
        mNotice = (TextView) findViewById(R.id.no_net);
        mListView = (ListView) findViewById(R.id.buyersList);


    }

    private void initActionBar() {
        ActionBarViewHelper mActionBarViewHepler = new ActionBarViewHelper(
                this, getSupportActionBar(), this, R.string.title_activity_buyers,
                R.drawable.back_selector, 0, 0, 0);
        mActionBarViewHepler.show();

    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public void onLeftButtonClick() {
        // The left action bar button only closes the screen.
        this.finish();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Repeats the check in initData, because onCreate calls getData even when the lesson id is
        // 0.
        if (mLessongId == 0)
            return;
        // Set before the task starts so that scroll events during the fetch do not request the
        // same page again.
        mLoading = true;
        new GetUgcBuyersTask(mLessongId, mPage, mPageSize, new ILoadingFinish() {

            @Override
            public void onLoadingSuccess(String url, Object result) {

                mLoading = false;
                LoadByPage<Object, UgcBuyerInfo> tmp = (LoadByPage<Object, UgcBuyerInfo>) result;
                if (tmp.data != null) {
                    mBuylist.addAll(tmp.data);
                    mAdapter.setList(mBuylist);
                    // Example: a page of 10 keeps paging on, a page of 7 stops it; a null page
                    // leaves mHasMore as it was.
                    mHasMore = tmp.data.size() >= mPageSize ? true : false;
                }
            }

            @Override
            public void onLoadingFail(String url, CError error) {
                mLoading = false;
                // Undoing the increment makes the next scroll to the bottom ask for the same page
                // again; page 0 is never taken below zero.
                if (mPage > 0) {
                    mPage--;
                }
            }
        }).request();

    }
}
