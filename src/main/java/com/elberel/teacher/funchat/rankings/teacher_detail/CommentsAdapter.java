/*
 * Adapts a list of TeacherComment records to rows for a sticky-header list, all under one header
 * that reads "Reviews (total)". Callers replace the list with restoreCourseItems, append with
 * addCourseItems or empty it with clear, and each of these refreshes the view. getView fills a
 * recycled row holder with nickname, optional content, a year-month-day date from create_time and
 * the avatar loaded through ImageLoader. It hides the divider on the last row.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.view.stickylistheaders.StickyListHeadersAdapter;
import com.elberel.teacher.funchat.utils.StarsView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class CommentsAdapter extends BaseAdapter implements StickyListHeadersAdapter{

    private static final String TAG = "CourseCommentsAdapter";

    private LayoutInflater mInflater;
    public int mCurPage;

    /**
     * Set by the caller and shown only in the header text. Adding or clearing items does not
     * change it.
     */
    public int total;

    CommentsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return teacherComments == null ? 0 : teacherComments.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * restoreCourseItems stores the caller's list itself, so later changes the caller makes to
     * that list appear after the next notifyDataSetChanged.
     */
    public List<TeacherComment> teacherComments;

    @Override
    public Object getItem(int position) {
        if (teacherComments == null) return null;
        if (position < 0 || position >= teacherComments.size()) return null;
        return teacherComments.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.teacher_info_comment_item, null);

            holder.userHeadView = (ImageView) convertView.findViewById(R.id.user_head);
            holder.nickNameTextView = (TextView) convertView.findViewById(R.id.user_nickname);
            holder.commentContentView = (TextView) convertView.findViewById(R.id.user_comment_content);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.user_comment_time);
            holder.starsView = (StarsView) convertView.findViewById(R.id.user_stars);
            // The stars view is hidden once, at inflation, and getView never shows it again.
            holder.starsView.setVisibility(View.GONE);
            holder.dividerView = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (teacherComments == null || teacherComments.size() == 0) {
            return convertView;
        }
        TeacherComment teacherComment = teacherComments.get(position);
        if (teacherComment == null) return convertView;

        // A recycled row may have had its content hidden for an empty comment, so visibility is
        // reset before filling.
        holder.commentContentView.setVisibility(View.VISIBLE);

        holder.nickNameTextView.setText(teacherComment.nickname);
        if (teacherComment.content != null && teacherComment.content.length() > 0) {
            holder.commentContentView.setText(teacherComment.content);
        } else {
            holder.commentContentView.setText("");
            holder.commentContentView.setVisibility(View.GONE);
        }

        // create_time is read as seconds and turned into milliseconds, for example 86400 becomes
        // 86400000. It is a long, so the multiplication does not overflow int.
        long createTime = teacherComment.create_time*1000;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Formats in the device's default time zone. Parsing the string form gives back the same
        // long.
        String friendlyTime = dateFormat.format(new Date(Long.parseLong(createTime+"")));
        holder.timeTextView.setText(friendlyTime);



        //Set avatar
        showImg(teacherComment.avatar,holder.userHeadView);

        //Set split line
        if (position == teacherComments.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void setText(String src, TextView textView) {
        if (src != null && src.length() > 0) {
            textView.setText(src);
        } else {
            textView.setText("");
        }
    }

    private void showImg(String path, ImageView image) {
        ImageLoader.getInstance()
                .displayImage(
                        path,
                        image,
                        FunChatTeacherApplication.getInstance().getOptions_avatar_img()
                );
    }
    /**
     * Replaces the list by reference. Passing null makes getCount return 0.
     */
    public void restoreCourseItems(List<TeacherComment> teacherComments) {
        this.teacherComments = teacherComments;
        notifyDataSetChanged();
    }
    public void addCourseItems(List<TeacherComment> teacherComments) {
        // A null or empty batch is ignored without a refresh. Otherwise a LinkedList is created on
        // first use.
        if (teacherComments == null || teacherComments.size() == 0)return;
        if (this.teacherComments == null) {
            this.teacherComments = new LinkedList<>();
        }
        this.teacherComments.addAll(teacherComments);
        notifyDataSetChanged();
    }
    /**
     * Always leaves a non-null, empty list.
     */
    public void clear() {
        if (this.teacherComments != null) {
            this.teacherComments.clear();
        }else {
            teacherComments=new LinkedList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * When there are no comments the header is returned without setting text, so a freshly
     * inflated header shows the layout's default text.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        AppLog.d(TAG,"getHeaderView,position:"+position);
        HeaderViewHolder headerViewHolder;
        if (convertView == null) {
            headerViewHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.common_tab_bar, parent, false);
            headerViewHolder.tabNameTextView = (TextView)convertView.findViewById(R.id.tab_name);

            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder)convertView.getTag();
        }
        if (teacherComments == null || teacherComments.size() == 0) {
            return convertView;
        }

        headerViewHolder.tabNameTextView.setText("Reviews ("+total+")");

        return convertView;
    }

    /**
     * Every position shares header id 0, so the list shows a single sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    private class ViewHolder {
        ImageView userHeadView;
        TextView nickNameTextView;
        TextView commentContentView;
        StarsView starsView;
        TextView timeTextView;
        View dividerView;
    }
    private class HeaderViewHolder {
        TextView tabNameTextView;
    }

}
