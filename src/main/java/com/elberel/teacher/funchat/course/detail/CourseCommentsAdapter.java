/*
 * Backs a sticky-header list of course comments. Each row shows one comment's author, avatar,
 * text, lesson label and formatted time, and one shared header shows the review count. Callers
 * fill the public list and total. restoreCourseItems replaces the list, addCourseItems appends a
 * page and clear empties it, and each ends with notifyDataSetChanged so the list redraws. Because
 * getHeaderId returns 0 for every position, all rows fall under one header.
 */
package com.elberel.teacher.funchat.course.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.view.stickylistheaders.StickyListHeadersAdapter;
import com.elberel.teacher.funchat.net.entity.CourseComment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class CourseCommentsAdapter extends BaseAdapter  implements StickyListHeadersAdapter {

    private static final String TAG = "CourseCommentsAdapter";

    /**
     * May be null until data arrives; getCount, getItem and getView each treat null as empty.
     * restoreCourseItems adopts the caller's list object itself, so later addCourseItems or clear
     * calls mutate that same list.
     */
    public List<CourseComment> courseComments;
    private LayoutInflater mInflater;
    private DisplayImageOptions options_student_head;
    public int mCurPage;
    /**
     * Shown in the header as the review count. It is not derived from courseComments.size(), so it
     * changes only when a caller assigns it.
     */
    public int total;
    /**
     * Prefix joined directly before each comment's lesson_sort; for example, a prefix "Lesson "
     * and sort 3 display as "Lesson 3".
     */
    private String mLessonTxt;

    public CourseCommentsAdapter(Context mContext, String lessonTxt) {
        mInflater = LayoutInflater.from(mContext);
        options_student_head = FunChatTeacherApplication.getInstance().getOptions_chat_img();
        mLessonTxt = lessonTxt;
    }

    @Override
    public int getCount() {
        if (courseComments == null) {
            return 0;
        }
        return courseComments.size();
    }

    @Override
    public Object getItem(int position) {
        if (courseComments == null) {
            return null;
        }
        if (position < 0 || position >= courseComments.size()) {
            return null;
        }
        return courseComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            view = mInflater.inflate(R.layout.course_comment_item, null);
            vh = new ViewHolder();
            vh.userHeadView = (ImageView) view.findViewById(R.id.user_head);
            vh.nickNameTextView = (TextView) view.findViewById(R.id.user_nickname);
            vh.commentContentView = (TextView) view.findViewById(R.id.user_comment_content);
            vh.timeTextView = (TextView) view.findViewById(R.id.user_comment_time);
            vh.teacherNickNameView = (TextView) view.findViewById(R.id.learned_teacher);
            vh.dividerView = view.findViewById(R.id.divider);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        if (courseComments == null || courseComments.size() == 0) {
            return view;
        }

        CourseComment courseComment = courseComments.get(position);
        if (courseComment == null) {
            return view;
        }

        vh.nickNameTextView.setText(courseComment.nickname);
        setText(courseComment.content, vh.commentContentView);
        setText(mLessonTxt+courseComment.lesson_sort, vh.teacherNickNameView);
        // create_time is treated as seconds and multiplied by 1000L, so the product is computed as
        // a long and does not overflow int; for example, 1500000000 becomes 1500000000000 ms.
        String strTime = TimeUtil.fomatTimeEN(courseComment.create_time * 1000L);
        vh.timeTextView.setText(strTime);
        showImg(courseComment.avatar, vh.userHeadView);

        // Only the last row hides its divider. Because rows are recycled, the else branch must
        // restore visibility on a view that was once the last row.
        if (position == courseComments.size() - 1) {
            vh.dividerView.setVisibility(View.GONE);
        } else {
            vh.dividerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        AppLog.d(TAG,"getHeaderView,position:" + position);
        HeaderViewHolder vh;
        if (convertView == null) {
            vh = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.common_tab_bar, parent, false);
            vh.tabNameTextView = (TextView) convertView.findViewById(R.id.tab_name);
            convertView.setTag(vh);
        } else {
            vh = (HeaderViewHolder) convertView.getTag();
        }

        if (courseComments == null || courseComments.size() == 0) {
            return convertView;
        }
        // The header text uses total, not the list size, and is set only when at least one comment
        // is loaded; otherwise a recycled header keeps its previous text.
        vh.tabNameTextView.setText("Reviews (" + total + ")");

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A constant id places every row under the same header, so the sticky list shows a single
        // "Reviews" bar.
        return 0;
    }

    /**
     * Null or empty text explicitly clears the view, so a recycled row does not keep the previous
     * comment's text.
     */
    private void setText(String text, TextView view) {
        if (text == null || text.length() <= 0) {
            view.setText("");
            return;
        }
        view.setText(text);
    }

    private void showImg(String url, ImageView imageView) {
        // Delegates to the Universal Image Loader singleton, which loads the avatar asynchronously
        // into the recycled ImageView using the application's shared chat-image options.
        ImageLoader.getInstance().displayImage(url, imageView, options_student_head);
    }

    private class ViewHolder {
        View dividerView;
        ImageView userHeadView;
        TextView nickNameTextView;
        TextView commentContentView;
        TextView teacherNickNameView;
        TextView timeTextView;
    }

    private class HeaderViewHolder {
        TextView tabNameTextView;
    }

    public void restoreCourseItems(List<CourseComment> restoreData) {
        courseComments = restoreData;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of results. A null or empty page returns early without notifying. A
     * LinkedList is created on first use, so paging works even before any restore.
     */
    public void addCourseItems(List<CourseComment> newData) {
        if (newData == null || newData.size() == 0) {
            return;
        }
        if(courseComments == null){
            courseComments = new LinkedList<CourseComment>();
        }
        courseComments.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Keeps the existing list object when there is one, so a list handed to restoreCourseItems is
     * emptied in place; total is not reset here.
     */
    public void clear() {
        if (courseComments != null) {
            courseComments.clear();
        } else {
            courseComments = new LinkedList<CourseComment>();
        }
        notifyDataSetChanged();
    }

}
