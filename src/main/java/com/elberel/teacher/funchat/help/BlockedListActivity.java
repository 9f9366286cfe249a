/*
 * Shows the user's blocked list as a paged pull-to-refresh list and lets each row be unblocked.
 * The list helper asks for pages through loadData, which starts a GetBlockedListTask and hands it
 * the helper's ILoadingFinish to report back; the first load starts at the end of onCreate.
 * Tapping a row's button sends an UnBlockTask with the entry's uid, u_ucid and u_from and the
 * action "cancel", and on success removes that entry from the adapter. Every task started here
 * stays in a field or a list, so onDestroy can cancel it.
 */
package com.elberel.teacher.funchat.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.base.BaseListAdapter;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Blocked;
import com.elberel.teacher.funchat.net.task.GetBlockedListTask;
import com.elberel.teacher.funchat.net.task.UnBlockTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.PullToRefreshListViewLayoutHelper;

public class BlockedListActivity extends BaseActivity implements
        ActionBarViewHelper.OnActionBarButtonClick {

    private PullToRefreshListViewLayoutHelper<Blocked> mListHelper;
    private BlockedAdapter mAdapter;
    /**
     * Only the latest page request is held; a new page load replaces the reference, so onDestroy
     * cancels just that one.
     */
    private GetBlockedListTask mGetBlockedListTask;
    private UnBlockTask mUnBlockTask;
    /**
     * Collects each unblock task that a newer one replaced, so taps on several rows still leave
     * every request reachable for cancelling in onDestroy; entries stay until the activity is
     * destroyed.
     */
    private final List<UnBlockTask> mEarlierUnBlockTasks = new ArrayList<UnBlockTask>();

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BlockedListActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_list);
        // The list view is built in code and added to this root at full width and height.
        ViewGroup layout = (ViewGroup) findViewById(R.id.layout_root);
        initActionBar();
        mAdapter = new BlockedAdapter();
        mListHelper = new PullToRefreshListViewLayoutHelper<Blocked>(this,
                mAdapter,
                new PullToRefreshListViewLayoutHelper.IHepler<Blocked>() {

                    @Override
                    public void loadData(ILoadingFinish finish, int page,
                            int pageSize) {
                        mGetBlockedListTask = new GetBlockedListTask(finish,
                                mActivity, page, pageSize);
                        mGetBlockedListTask.request();
                    }
                });
        mListHelper.setNoMessageAndIcoDrawableResid(getResources().getString(
                R.string.no_blocked_list), R.drawable.img_no_blocked_list);
        layout.addView(mListHelper.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts the first page load after the view has been added to the layout.
        mListHelper.loadingFirstTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either field is null if that kind of request was never started.
        if (mGetBlockedListTask != null) {
            mGetBlockedListTask.cancel();
        }
        if (mUnBlockTask != null) {
            mUnBlockTask.cancel();
        }
        for (UnBlockTask task : mEarlierUnBlockTasks) {
            task.cancel();
        }
    }

    private void initActionBar() {
        ActionBarViewHelper helper = new ActionBarViewHelper(this,
                getSupportActionBar(), this, R.string.blocked_list,
                R.drawable.back_selector, 0, 0, 0);
        helper.show();
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {

    }

    /**
     * On success the row holding the entry captured here is looked up again and removed, so
     * changes to the list while the request runs do not remove a different entry.
     */
    private void unBlock(final int position) {
        // Captured now because the callback runs later, when this position may hold a different
        // entry.
        final Blocked cache = mAdapter.getItem(position);
        // The running task is moved to the list rather than cancelled, so its request still
        // completes and can still remove its own row.
        if (mUnBlockTask != null) {
            mEarlierUnBlockTasks.add(mUnBlockTask);
        }
        mUnBlockTask = new UnBlockTask(new ILoadingFinish() {

            @Override
            public void onLoadingSuccess(String type, Object data) {
                // Matching is by reference: if no row holds that same object any more, nothing is
                // removed but the success toast still shows.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (mAdapter.getItem(i) == cache) {
                        mAdapter.remove(i);
                        break;
                    }
                }
                ToastUtils.show(mActivity, R.string.unblock_success);
            }

            @Override
            public void onLoadingFail(String type, CError err) {
                // Shows the error's description text.
                ToastUtils.show(mActivity, err.getmErrorDes());
            }
        }, this, cache.uid, cache.u_ucid, cache.u_from, "cancel");
        mUnBlockTask.request();
    }

    private class BlockedAdapter extends BaseListAdapter<Blocked> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.item_blocked_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Blocked cache = getItem(position);
            // The listener is set on every bind because rows are recycled; it captures this bind's
            // position, and unBlock reads whatever item sits at that position when tapped.
            holder.btnUnblock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    unBlock(position);
                }
            });
            holder.tvName.setText(cache.nickname);
            // A null or empty avatar shows the bundled placeholder instead of starting an image
            // load.
            if (TextUtils.isEmpty(cache.avatar)) {
                holder.imgHead.setImageResource(R.drawable.common_student);
            } else {
                CustomImageLoader.getInstance().loadImage(holder.imgHead,
                        cache.avatar);
            }
            return convertView;

        }

        /**
         * Keeps the three child views of a row so that recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            public ImageView imgHead;
            public TextView tvName;
            public Button btnUnblock;

            public ViewHolder(View view) {
                imgHead = (ImageView) view.findViewById(R.id.img_head);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                btnUnblock = (Button) view.findViewById(R.id.btn_unblock);
            }
        }
    }
}
