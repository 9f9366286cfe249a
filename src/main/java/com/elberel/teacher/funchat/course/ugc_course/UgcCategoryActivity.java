/*
 * Lets the user pick a category by walking a tree, one level per screen. The top level, where
 * mData is null, loads the tree from the server; tapping a node with children opens another
 * instance for those children and waits for its result, and tapping a leaf returns that node. The
 * chosen leaf is passed back up through onActivityResult, each level finishing in turn, and the
 * top level renames it after the top-level node the user picked.
 */
package com.elberel.teacher.funchat.course.ugc_course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.CateNode;
import com.elberel.teacher.funchat.net.task.GetUgcCateListTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.NoDataRefreshView;

import java.io.Serializable;
import java.util.List;

public class UgcCategoryActivity extends BaseActivity implements
        ActionBarViewHelper.OnActionBarButtonClick {

    public static final String KEY_TITLE = "key_title";
    /**
     * Extra under which the chosen CateNode is returned to the caller.
     */
    public static final String KEY_SELECT_NODE = "key_select_node";
    public static final String KEY_DATA = "key_data";
    /**
     * Request code for a sub-level screen; only results with this code and RESULT_OK are passed on
     * upward.
     */
    private static final int REQUEST_CODE_SUB_CATEGORY = 1000;
    private ListView mListView;
    private CategoryListAdapter mAdapter;
    private NoDataRefreshView mNoDataRefreshView;
    private String mTitle;
    private List<CateNode> mData;
    private CateNode mRootParentNode;

    public static Intent createIntent(Context context, String title) {
        Intent intent = new Intent(context, UgcCategoryActivity.class);
        intent.putExtra(KEY_TITLE, title);
        return intent;
    }

    /*
     * 子分类进入，title为传过来的分类名
     */
    public static Intent createIntent(Context context, String title,
                                      List<CateNode> data) {
        Intent intent = new Intent(context, UgcCategoryActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_DATA, (Serializable) data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // initDate must come first because initActionBar uses the title, and initView before
        // getDataFromNet because the adapter must exist.
        initDate();
        initActionBar();
        initView();
        getDataFromNet();
    }

    private void initDate() {
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        // Null on the top level; on a sub level it holds the children of the node tapped one level
        // up.
        mData = (List<CateNode>) getIntent().getSerializableExtra(KEY_DATA);
    }

    /**
     * 获取分类列表
     */
    public void getDataFromNet() {

        // Sub levels show the list they were given and make no request.
        if (mData != null) {
            mAdapter.setList(mData);
            return;
        }
        showWaittingDialog();
        new GetUgcCateListTask(new ILoadingFinish() {

            @Override
            public void onLoadingSuccess(String url, Object result) {
                cancelWaittingDialog();
                // A null result leaves the list empty without showing the empty view.
                if (result == null)
                    return;
                List<CateNode> datas = (List<CateNode>) result;

                mAdapter.setList(datas);
            }

            @Override
            public void onLoadingFail(String url, CError error) {
                cancelWaittingDialog();
                // On failure the empty view with the server error text and image is shown.
                mNoDataRefreshView.setVisibility(View.VISIBLE);

            }
        }).request();
    }

    private void initView() {

        mListView = (ListView) findViewById(R.id.category_list);
        mNoDataRefreshView = (NoDataRefreshView) findViewById(R.id.empty_view);
        mNoDataRefreshView.setNoDataTvText(getString(R.string.failed_to_connect_server));
        mNoDataRefreshView.setNoDataImg(R.drawable.ic_network_response_no_data);
        mAdapter = new CategoryListAdapter(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                CateNode node = mAdapter.getItem(position);
                // Only the top level records the tapped node, so only the top level renames the
                // returned leaf.
                if (mData == null) {
                    mRootParentNode = node;
                }
                if (node.children == null || node.children.isEmpty()) {
                    // 叶子结点 直接返回
                    returnBack(node);
                } else {
                    Intent intent = createIntent(UgcCategoryActivity.this,
                            node.name, node.children);
                    // The sub level shows the node's name as its title and lists its children.
                    startActivityForResult(intent, REQUEST_CODE_SUB_CATEGORY);
                }
            }

        });

    }

    private void initActionBar() {
        ActionBarViewHelper mActionBarViewHepler = new ActionBarViewHelper(
                this, getSupportActionBar(), this, mTitle,
                R.drawable.back_selector, 0, 0, 0);
        mActionBarViewHepler.show();

    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public void onLeftButtonClick() {
        this.finish();
    }

    /*
     * 返回时将选择的返回并结束
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled sub level leaves this level open, so the user can choose again.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (REQUEST_CODE_SUB_CATEGORY == requestCode && data != null) {
            CateNode node = (CateNode) data
                    .getSerializableExtra(UgcCategoryActivity.KEY_SELECT_NODE);
            returnBack(node);
        }
    }

    /**
     * Example: picking "Grammar" at the top and then the leaf "Tenses" one level down returns the
     * "Tenses" node renamed to "Grammar"; a top-level leaf is renamed to its own name.
     */
    private void returnBack(CateNode node) {
        Intent intent = new Intent();
        if (mRootParentNode != null) { // 修改名字为父结点名字
            // The node is changed before it is sent, so the returned node has the top-level name.
            node.name = mRootParentNode.name;
        }
        intent.putExtra(KEY_SELECT_NODE, node);
        setResult(RESULT_OK, intent);
        finish();
    }

}
