/*
 * Shows a paged list of reviews inside the layout's container, using a pull-to-refresh list helper
 * backed by ReviewAdapter. onCreate sets up the action bar, then the list; the helper asks
 * reviewIHelper for each page, and reviewIHelper starts a GetReviewTask with the helper's
 * callback. Both the action bar's left button and the back key close the screen.
 */
package com.elberel.teacher.funchat.history.review;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.ReviewItem;
import com.elberel.teacher.funchat.net.task.GetReviewTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_review)
public class ReviewActivity extends BaseActivity implements
        ActionBarViewHelper.OnActionBarButtonClick {
    @ViewInject(R.id.container)
    private LinearLayout llContainer;
    private ReviewAdapter reviewAdapter;
    private PullToRefreshListViewLayoutHelper<ReviewItem> reviewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        initListView();
    }

    private void initActionBar() {
        new ActionBarViewHelper(this, getSupportActionBar(), this,
                R.string.chat_review_title, R.drawable.back_selector, 0, 0, 0)
                .show();
    }

    private void initListView() {
        reviewAdapter = new ReviewAdapter(this);
        // reviewIHelper is a field initializer, so it is already set when the constructor finishes
        // and is non-null by the time onCreate reaches this line.
        reviewHelper = new PullToRefreshListViewLayoutHelper<ReviewItem>(this, reviewAdapter, reviewIHelper);
        reviewHelper.loadingFirstTime();

        // Sets the text and icon the helper shows when the list has no reviews.
        reviewHelper.setNoMessageAndIcoDrawableResid(getResources().getString(R.string.review_no_item), R.drawable.no_review);
        llContainer.addView(reviewHelper.getView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private PullToRefreshListViewLayoutHelper.IHepler<ReviewItem> reviewIHelper = new PullToRefreshListViewLayoutHelper.IHepler<ReviewItem>() {

		// The helper chooses page and pageSize; the task gets the helper's own loading callback so
		// the result is reported back to the helper that asked for it.
		@Override
		public void loadData(ILoadingFinish loadingFinishInterface, int page,
				int pageSize) {
			GetReviewTask task = new GetReviewTask(loadingFinishInterface, page, pageSize);
			task.request();
		}
	};

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both down and up, but finish runs only on the first down event
        // (repeat count 0), so holding the key does not call finish repeatedly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
