/*
 * Lists a course's lessons with a sort number and title. When built with isADD, it also shows a
 * lock on lessons whose is_prev is false. When the foot view is enabled, rows from the sixth
 * onward are hidden until the footer is toggled selected, which gives an expand and collapse
 * control. setFootView wires up the footer, and onFootViewOnlick flips its selected state and
 * redraws. Data changes go through restoreLessonItems, addLessonItems and clear, and each ends
 * with notifyDataSetChanged.
 */
package com.elberel.teacher.funchat.course.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.CourseInfoDetail;

import java.util.LinkedList;
import java.util.List;

public class LessonsAdapter extends BaseAdapter  {

    private static final String TAG = "LessonsAdapter";

    public List<CourseInfoDetail.Lesson> lessons;
    private LayoutInflater mInflater;
    /**
     * When false, setFootView hides the footer and getView never hides any rows.
     */
    private boolean mIsShowFootView;
    private boolean mIsADD;
    public int mCurPage;

    /**
     * The footer's selected flag doubles as the expanded state that getView reads.
     */
    private View footView;

    LessonsAdapter(Context mContext,boolean isShow) {
        mInflater = LayoutInflater.from(mContext);
        mIsShowFootView = isShow;
    }

    LessonsAdapter(Context mContext,boolean isShow,boolean isADD) {
        mInflater = LayoutInflater.from(mContext);
        mIsShowFootView = isShow;
        mIsADD = isADD;
    }

    /**
     * Call after lessons are set: the footer becomes visible only if more than five lessons exist
     * at call time, and no other method here updates that visibility when the list later changes.
     * Each call resets the footer to collapsed.
     */
    public void setFootView(final View footView) {
        this.footView = footView;
        if (!mIsShowFootView) {
            if (footView != null) {
                footView.setVisibility(View.GONE);
            }
            return;
        }

        if (footView != null) {
            // Example: six lessons show the footer and five hide it, matching the rows that
            // getView collapses from index 5 onward.
            if (lessons != null && lessons.size() > 5) {
                footView.setVisibility(View.VISIBLE);
            } else {
                footView.setVisibility(View.GONE);
            }
            footView.setSelected(false);
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFootViewOnlick();
                }
            });
        }
    }

    @Override
    public int getCount() {
        if (lessons == null) {
            return 0;
        }
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        if (lessons == null) {
            return null;
        }
        if (position < 0 || position >= lessons.size()) {
            return null;
        }
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            vh = new ViewHolder();
            view = mInflater.inflate(R.layout.lesson_item, viewGroup, false);
            vh.lock = (ImageView) view.findViewById(R.id.lock);
            vh.numTextView = (TextView) view.findViewById(R.id.num);
            vh.lessonNameTextView = (TextView) view.findViewById(R.id.lesson_name);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        if (lessons == null || lessons.size() == 0) {
            return view;
        }

        CourseInfoDetail.Lesson lesson = lessons.get(position);
        if (lesson == null) {
            return view;
        }

        // Reset first because rows are recycled; the lock then shows only in add mode for lessons
        // whose is_prev is false.
        vh.lock.setVisibility(View.GONE);
        if (mIsADD) {
            if (!lesson.is_prev) {//未试学
                vh.lock.setVisibility(View.VISIBLE);
            }
        }
        // The sort value is joined with a dot; for example, 3 displays as "3.".
        setText(lesson.sort+".", vh.numTextView);
        setText(lesson.title, vh.lessonNameTextView);

        // While collapsed, rows at index 5 and beyond are set to GONE but still occupy adapter
        // positions and count in getCount. If no footer was ever set, those rows stay hidden.
        if (mIsShowFootView && (position >= 5)) {
            if (footView == null || (footView != null && !footView.isSelected())) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            // Visibility must be set explicitly here because a recycled view may have been hidden
            // earlier.
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void setText(String text, TextView view) {
        if (text == null || text.length() <= 0) {
            view.setText("");
            return;
        }
        view.setText(text);
    }



    class ViewHolder {
        TextView numTextView;
        TextView lessonNameTextView;
        ImageView lock;
    }

    /**
     * Adopts the caller's list object itself, so later add or clear calls mutate it; footer
     * visibility is not recomputed here.
     */
    public void restoreLessonItems(List<CourseInfoDetail.Lesson> restoreData) {
        lessons = restoreData;
        notifyDataSetChanged();
    }

    public void addLessonItems(List<CourseInfoDetail.Lesson> newData) {
        if (newData == null || newData.size() == 0) {
            return;
        }
        if(lessons == null){
            lessons = new LinkedList<CourseInfoDetail.Lesson>();
        }
        lessons.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Empties the existing list in place when there is one, and creates an empty LinkedList
     * otherwise.
     */
    public void clear() {
        if (lessons != null) {
            lessons.clear();
        } else {
            lessons = new LinkedList<CourseInfoDetail.Lesson>();
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles between expanded and collapsed; notifyDataSetChanged makes getView re-evaluate which
     * rows from index 5 onward are visible.
     */
    public void onFootViewOnlick() {
        if (footView == null) {
            return;
        }
        if (footView.isSelected()) {
            footView.setSelected(false);
        } else {
            footView.setSelected(true);
        }
        notifyDataSetChanged();
    }

}
