/*
 * Feeds a capped set of picture URLs to a list or grid, where the construction-time type picks
 * both the row layout and the cap. Type 0 uses the materials item layout and keeps at most 4
 * pictures; type 1 uses the buyers item layout and keeps at most 6. setPhotoUrls trims and stores
 * the list. getView reuses recycled rows through ViewHolder tags and hands each URL to
 * CustomImageLoader.
 */
package com.elberel.teacher.funchat.course.ugc_course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elberel.teacher.funchat.Profile.entity.PicUrl;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;

import java.util.List;

public class UgcInfoPhotoAdapter extends BaseAdapter {

    private static final String TAG = UgcInfoPhotoAdapter.class.getSimpleName();
    private List<PicUrl> mPhotoUrls;
    private LayoutInflater mInflater;

    /**
     * Fixed at construction. Any value other than 0 or 1 gives a cap of 0, so setPhotoUrls empties
     * the list and getCount returns 0.
     */
    private int type =0;
    private class ViewHolder {
        ImageView photoView;
    }

    public UgcInfoPhotoAdapter(Context context,int type) {
        mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    /**
     * Trims the caller's own list in place, from the end, so the caller sees the truncation too.
     * For example, 7 URLs with type 0 lose indices 6, 5 and 4, leaving 4.
     */
    public void setPhotoUrls(List<PicUrl> photoUrls) {
        int max = 0;
        if(type == 0){
            max = 4;
        }else if(type == 1){
            max = 6;
        }

        // drop entries beyond the maximum shown for this type
        for(int i =photoUrls.size()-1;i>=max;i--){
            photoUrls.remove(i);
        }
        this.mPhotoUrls = photoUrls;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A row is inflated and tagged only when no recycled view is offered; otherwise its holder
        // is read back from the tag.
        if (view == null) {
            if(type==0){
                view = (FrameLayout) mInflater.inflate(
                        R.layout.chinese_course_materials_item, null);
                viewHolder = new ViewHolder();
                viewHolder.photoView = (ImageView) view.findViewById(R.id.photo_view);
                view.setTag(viewHolder);
            }else if(type ==1){
                view = (FrameLayout) mInflater.inflate(
                        R.layout.buyers_photo_item, null);
                viewHolder = new ViewHolder();
                viewHolder.photoView = (ImageView) view.findViewById(R.id.photo_view);
                view.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        showPhoto(position, viewHolder);
        return view;
    }

    private void showPhoto(int position, ViewHolder viewHolder) {
        // Returns without loading when the list is missing, the position is out of range or there
        // is no holder.
        if (null == mPhotoUrls || mPhotoUrls.size() < 0 || position < 0 || position >= mPhotoUrls.size() || viewHolder == null) {
            return;
        }


        String imgUrl = null;
        // A null entry passes a null URL to the loader.
        if (mPhotoUrls.get(position) != null) {
            imgUrl = mPhotoUrls.get(position).getmRealPicUrl();
        }

        CustomImageLoader.getInstance().loadImage(viewHolder.photoView, imgUrl);

    }

    @Override
    public int getCount() {
        int count = 0;
        if (null != mPhotoUrls) {
            count += mPhotoUrls.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        if (null != mPhotoUrls && position >= 0 && position < mPhotoUrls.size()) {
            return mPhotoUrls.get(position);
        }
        // An out-of-range position returns an empty string rather than null.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows the adapter's fixed type, so each instance uses only one of the
        // two declared view types.
        if(type ==0){
            return 0;
        }else {
            return 1;
        }

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

}
