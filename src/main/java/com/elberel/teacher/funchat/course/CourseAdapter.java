/*
 * Fills each row of a list of FZCourseInfo items, reusing row views through a ViewHolder stored as
 * the view's tag. Every row loads its picture with the shared ImageLoader. A row whose mCourse is
 * set shows the course block with its title, unpreviewed percentage and learner count. A row
 * without one shows only the section block and takes its picture from mSection. The mCourseInfo
 * field is overwritten on every getView call, so it only holds the item of the latest row drawn.
 */
package com.elberel.teacher.funchat.course;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.course.bean.FZCourseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CourseAdapter extends BaseListAdapter<Object> {

    /**
     * Shared across rows and replaced at each getView call, so read it only inside the call that
     * set it.
     */
    FZCourseInfo mCourseInfo = null;
    public CourseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row view is inflated and its child views looked up once; recycled views reuse the
        // holder from their tag, so the findViewById calls run only for fresh views.
        if (convertView == null) {
            convertView = baseInflater.inflate(R.layout.course_main_item, null);
            holder = new ViewHolder();
            holder.coursePic = (ImageView) convertView.findViewById(R.id.course_pic);
            holder.courseTitle = (TextView) convertView.findViewById(
                    R.id.course_title);
            holder.courseNumll = convertView.findViewById(
                    R.id.learning_ll);
            holder.courseLearnNum = (TextView) convertView.findViewById(
                    R.id.course_learn_num);
            holder.previewedSize = (TextView) convertView.findViewById(
                    R.id.previewedSize);
            holder.layoutCourse = (RelativeLayout) convertView.findViewById(
                    R.id.layoutCourse);
            holder.layoutSection = (RelativeLayout) convertView.findViewById(
                    R.id.layoutSection);
            holder.textSectionApply = (TextView) convertView.findViewById(
                    R.id.textSectionApply);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no data the inflated or recycled view is returned as it is, without binding.
        if (datas == null || datas.size() == 0) {
            return convertView;
        }
        //课程
        mCourseInfo = (FZCourseInfo) datas.get(position);

        if (mCourseInfo == null) {
            return convertView;
        }

        String imgUrl = "";
        // Without a course the picture comes from mSection, so an item is expected to carry
        // mSection whenever mCourse is null.
        if (mCourseInfo.mCourse == null) {
            imgUrl = mCourseInfo.mSection.pic;
        } else {
            imgUrl = mCourseInfo.mCourse.pic;
        }

        ImageLoader.getInstance().displayImage(imgUrl, holder.coursePic,
                FunChatTeacherApplication.getInstance().getOptions_system_img(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    // Once the bitmap is in place the view switches to CENTER_CROP, replacing the
                    // FIT_XY that course rows set further down.
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        if (mCourseInfo.mCourse != null) {
            holder.layoutCourse.setVisibility(View.VISIBLE);
            holder.layoutSection.setVisibility(View.GONE);
            //课程名字
            setText(mCourseInfo.mCourse.title, holder.courseTitle);
            holder.coursePic.setScaleType(ImageView.ScaleType.FIT_XY);
            // The label shows what is still unpreviewed: prev_percent 30 gives 70, shown as "  70%
            // Unpreviewed", while prev_percent 100 gives 0, which hides the label.
            setCourseReadSize((100 - mCourseInfo.mCourse.prev_percent), holder);
            //学习人数
            setText(mCourseInfo.mCourse.statistic + " ", holder.courseLearnNum);
        } else {
            // Section rows only switch the two blocks' visibility; title, count and percentage
            // views keep whatever they held, hidden inside the course block.
            holder.layoutCourse.setVisibility(View.GONE);
            holder.layoutSection.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the child views of one row so a recycled view is bound without searching the layout
     * again.
     */
    private class ViewHolder {
        ImageView coursePic;
        TextView courseTitle;
        TextView courseLearnNum;
        View courseNumll;
        TextView previewedSize;
        TextView textSectionApply;
        RelativeLayout layoutCourse;
        RelativeLayout layoutSection;
    }

    /**
     * 设置文本
     *
     */
    private void setText(String value, TextView tv) {
        // Null or empty values write an empty string, so a recycled row never keeps the previous
        // item's text.
        if (value != null && value.length() > 0) {
            tv.setText(value);
        } else {
            tv.setText("");
        }
    }

    /**
     * 设置已读size
     *
     */
    private void setCourseReadSize(int prev_percent, ViewHolder holder) {
        // Zero means nothing is left to preview, so the label is hidden; any other value shows it.
        if (prev_percent == 0) {
            holder.previewedSize.setVisibility(View.GONE);
        } else {
            holder.previewedSize.setVisibility(View.VISIBLE);
        }
        String size = "" + prev_percent;

        if (size != null && holder != null) {
            holder.previewedSize.setText("  " + size + "% Unpreviewed");
        } else {
            holder.previewedSize.setText("100% Unpreviewed");
        }
    }
}
