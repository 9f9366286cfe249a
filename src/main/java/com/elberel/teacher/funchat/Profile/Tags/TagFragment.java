/*
 * Shows one tag group as a page of the picker: its title, a note on how many tags may be chosen,
 * and a list of child tags the user toggles. TagActivity fills it through setData and setLastOne
 * before it is attached, and onCreateView reads those fields. Taps change is_selected on the
 * shared TagNode objects, so the activity sees the choices when it saves. The next button is
 * enabled only while at least one tag in the group is chosen.
 */
package com.elberel.teacher.funchat.Profile.Tags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.uitls.AppUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseFragment;
import com.elberel.teacher.funchat.net.entity.TagNode;

import java.util.List;

public class TagFragment extends BaseFragment {
    private Button mBtnNext;
    private List<TagNode> mList;
    /**
     * Page index within the picker. 0 hides the previous button, and the index is passed back with
     * each previous or next click.
     */
    private int mPosition = 0;
    private String mTitle;
    private MyTagAdapter mAdapter;
    private boolean mIsLast = false;
    /**
     * Largest number of tags that may be chosen at once; the value 1 means picking a tag clears
     * the others.
     */
    private int mSelectType;

    public TagFragment() {

    }

    /**
     * Must be called before the view is created, because onCreateView reads all of these fields
     * and dereferences the list.
     */
    public void setData(int position, String title, int selectType,
                        List<TagNode> list) {
        mList = list;
        mPosition = position;
        mTitle = title;
        mSelectType = selectType;
    }

    public void setLastOne(boolean isLast) {
        mIsLast = isLast;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tag_item, null);
        final ImageView btnPre = (ImageView) view.findViewById(R.id.btn_pre);
        if (mPosition == 0) {
            btnPre.setVisibility(View.GONE);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(mTitle);
        TextView tvDes = (TextView) view.findViewById(R.id.tv_select_type);
        tvDes.setText(TagsHelper.getSelectInfoByType(getActivity(), mSelectType));
        mBtnNext = (Button) view.findViewById(R.id.btn_next);
        ListView listView = (ListView) view.findViewById(R.id.listview_perfe);
        mAdapter = new MyTagAdapter(getActivity());
        mAdapter.setList(mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new MyOnItemClickListener(mPosition));
        // With fewer than six tags the list gets an explicit height from getHeight; lists of six
        // or more keep the height set in the layout.
        if (mList.size() < 6) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = getHeight();
            listView.setLayoutParams(layoutParams);
        }
        // Sets the button from choices already marked in the loaded data, so a group that arrives
        // with chosen tags can move on at once.
        if (nextEnable()) {
            mBtnNext.setTextColor(getResources().getColor(R.color.white));
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setTextColor(getResources().getColor(R.color.grey));
            mBtnNext.setEnabled(false);
        }
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TagActivity) getActivity()).onPreClick(btnPre, mPosition);
            }
        });
        // The last page shows the done label and saves all groups through the activity, while
        // other pages step forward.
        if (mIsLast) {
            mBtnNext.setText(getResources().getString(R.string.done));
            mBtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TagActivity) getActivity()).saveTask();
                }
            });
        } else {
            mBtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TagActivity) getActivity()).onNextClick(mBtnNext, mPosition);
                }
            });
        }
        return view;
    }

    /**
     * Gives each row 44dp plus 20dp. For example, at 2 pixels per dp, four tags give (88 + 40) * 4
     * = 512 pixels.
     */
    private int getHeight() {
        return (AppUtils.dp2px(getActivity(), 44) + (AppUtils.dp2px(
                getActivity(), 20)))
                * mList.size();
    }

    /**
     * Returns true as soon as any tag in this group has is_selected equal to 1; an empty group
     * gives false.
     */
    private boolean nextEnable() {
        for (TagNode node : mList) {
            if (node.is_selected == 1) {
                return true;
            }
        }
        return false;
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        int postion = 0;

        MyOnItemClickListener(int position) {
            postion = position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Tapping a chosen tag always clears it. Tapping an unchosen tag in a single-choice
            // group first clears the others, so the choice moves to the new tag. In other groups
            // the tap is refused with a toast once the count has already reached mSelectType. For
            // example, with mSelectType 2 and two tags chosen, a third tap shows the toast with
            // "two" and changes nothing.
            boolean is_selected = mList.get(position).is_selected == 1 ? true : false;
            if (is_selected) {
                mList.get(position).is_selected = 0;
            } else {
                if(mSelectType == 1){
                    TagsHelper.clearAllSelect(mList);
                }else{
                    int selectNum = TagsHelper.checkSelectNum(mList);
                    if (selectNum >= mSelectType){
                        String selectType = "three";
                        if(mSelectType == 2){
                            selectType = "two";
                        }else if(mSelectType == 3){
                            selectType = "three";
                        }
                        // The toast uses the application context, and every limit except 2 is
                        // shown with the word "three".
                        ToastUtils.show(FunChatTeacherApplication.getInstance(),getString(R.string.add_x_tags,selectType));
                        return;
                    }
                }

                mList.get(position).is_selected = 1;

            }
            // Redraws the rows and checks the next button again after each accepted change; a
            // refused tap has already returned before this point.
            mAdapter.notifyDataSetChanged();
            if (nextEnable()) {
                mBtnNext.setTextColor(getResources().getColor(R.color.white));
                mBtnNext.setEnabled(true);
            } else {
                mBtnNext.setTextColor(getResources().getColor(R.color.grey));
                mBtnNext.setEnabled(false);
            }
        }
    }
}
