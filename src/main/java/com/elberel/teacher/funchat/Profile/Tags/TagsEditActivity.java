/*
 * Shows every tag group on one screen for editing. getData loads the groups, then fillView
 * inflates a section per group with a list of its child tags. Taps toggle is_selected on those
 * TagNode objects under the same limit rules as the picker. The save button in the action bar
 * submits the whole list through TagsHelper, which closes the screen on success.
 */
package com.elberel.teacher.funchat.Profile.Tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.uitls.AppUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.TagNode;
import com.elberel.teacher.funchat.net.task.GetTagsTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;

import java.util.List;

public class TagsEditActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick {

    private ViewGroup mContent;
    private List<TagNode> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags_eidit_layout);
        setTitleBar();
        setupView();
        getData();
    }

    private void setTitleBar() {
        // The action bar gets the tags title, the back drawable and the save text, and sends its
        // button clicks to this activity's onLeftButtonClick and onRightButtonClick.
        new ActionBarViewHelper(mActivity, getSupportActionBar(), this,
                R.string.tags, R.drawable.back_selector, 0, 0,
                R.string.userinfo_save_text)
                .show();
    }

    private void setupView(){
        mContent = (ViewGroup) findViewById(R.id.content);
    }

    private void fillView(){
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final TagNode parentNode : mList){

            View itemView = inflater.inflate(R.layout.edit_tag_layout,null);
            TextView tvTitle = (TextView)itemView.findViewById(R.id.tv_tag_title);
            String selectTypeDes = TagsHelper.getSelectInfoByType(mActivity,parentNode.select_type);
            // The title joins the group name and the selection note with nothing between them.
            tvTitle.setText(parentNode.name+selectTypeDes);
            ListView listView = (ListView)itemView.findViewById(R.id.listview);
            final EditTagAdapter adapter = new EditTagAdapter(this);
            listView.setAdapter(adapter);
            adapter.setList(parentNode.child);
            // Sizes the list to fit all its rows: 49dp per row, less 1dp. For example, at 2 pixels
            // per dp, three rows give 98 * 3 - 2 = 292 pixels.
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = AppUtils.dp2px(this,49) * parentNode.child.size() - AppUtils.dp2px(this,1);
            listView.setLayoutParams(layoutParams);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a chosen tag clears it. In a group with select_type 1, a new tap
                    // first clears the others; in other groups the tap is refused with a toast
                    // once the chosen count has reached select_type, and the data stays unchanged.
                    // parentNode is captured on each pass of the loop, so each list applies its
                    // own group's limit.
                    TagNode tagNode = adapter.getItem(position);
                    boolean is_selected = tagNode.is_selected == 1 ? true : false;
                    if (is_selected) {
                        tagNode.is_selected = 0;
                    } else {
                        if(parentNode.select_type == 1){
                            TagsHelper.clearAllSelect(parentNode.child);
                        }else{
                            int selectNum = TagsHelper.checkSelectNum(parentNode.child);
                            if (selectNum >= parentNode.select_type){
                                String selectType = "three";
                                if(parentNode.select_type == 2){
                                    selectType = "two";
                                }else if(parentNode.select_type == 3){
                                    selectType = "three";
                                }
                                ToastUtils.show(FunChatTeacherApplication.getInstance(),getString(R.string.add_x_tags,selectType));
                                return;
                            }
                        }
                        tagNode.is_selected = 1;
                    }
                    // Only the rows are redrawn here; nothing is sent until the save button is
                    // pressed.
                    adapter.notifyDataSetChanged();

                }
            });
            mContent.addView(itemView);
        }

    }

    private void getData() {
        new GetTagsTask(this, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String url, Object obj) {
                // A null result leaves the content empty and mList null, so the save button then
                // does nothing.
                if (obj == null) {
                    return;
                }
                List<TagNode> list = (List<TagNode>) obj;
                mList = list;
                fillView();
            }

            @Override
            public void onLoadingFail(String url, CError error) {
                // A failed load only shows a toast. The screen stays open with no sections, and
                // mList stays null.
                ToastUtils.show(mActivity, R.string.network_not_ok);
            }
        }).request();
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
        if(mList == null)
            return;
        TagsHelper.saveTagsTask(mList,this);
    }
}
