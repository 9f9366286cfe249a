/*
 * Fills the report photo grid with one cell per picked path, plus a trailing "add" cell while the
 * count is below the cap. It reads the caller's list by reference, so the caller changes that list
 * and then calls update() to redraw. Taps are routed to an IReportPhotoListener: the add cell
 * calls onAddClick, a photo calls onPhotoCick, and its delete icon calls onDeleteClick with the
 * cell position.
 */
package com.elberel.teacher.funchat.help;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;

import java.util.ArrayList;

public class ReportGridAdapter extends BaseAdapter
{
    
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mPhotoPaths;
    private int mMaxCount;
    private IReportPhotoListener mListener;
    
    public ReportGridAdapter(Context context, ArrayList<String> photoPaths, int maxCount)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPhotoPaths = photoPaths;
        mMaxCount = maxCount;
    }
    
    public void setListener(IReportPhotoListener listener)
    {
        mListener = listener;
    }
    
    public void update()
    {
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        // A null list still shows the single add cell.
        if (mPhotoPaths == null)
        {
            return 1;
        }
        // With a cap of 2: no photos gives 1 cell, one photo gives 2 (photo plus add), and two
        // photos give 2 with no add cell.
        if (mPhotoPaths.size() == mMaxCount)
        {
            return mMaxCount;
        }
        else
        {
            return mPhotoPaths.size() + 1;
        }
    }
    
    @Override
    public Object getItem(int position)
    {
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    /**
     * Only stored and returned here; getView does not read it.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }
    
    public int getSelectedPosition()
    {
        return selectedPosition;
    }
    
    /**
     * ListView Item设置
     */
    private int selectedPosition = -1;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.report_addpic_item, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.report_photo);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_photo);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // A cell is bound only when its position equals the parent's current child count, that is,
        // when it is being added as the next child; for other positions the view is returned as
        // is.
        if (parent.getChildCount() == position)
        {
            holder.deleteImg.setVisibility(View.VISIBLE);
            
            // The position just past the last path is the add cell, so its delete icon is hidden
            // and the placeholder image is shown.
            if (mPhotoPaths == null || position == mPhotoPaths.size())
            {
                holder.deleteImg.setVisibility(View.GONE);
                holder.photo.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.help_addphoto));
            }
            else
            {
                CustomImageLoader.getInstance().loadImage(true, holder.photo, mPhotoPaths.get(position));
            }
            
            // Listeners are set again on every bind, so a recycled view reports the position it
            // was last bound to.
            holder.deleteImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onDeleteClick(position);
                    }
                }
            });
            
            holder.photo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        // The same position test as above decides between adding and viewing.
                        if (mPhotoPaths == null || position == mPhotoPaths.size())
                        {
                            mListener.onAddClick(position);
                        }
                        else
                        {
                            mListener.onPhotoCick(position);
                        }
                    }
                }
            });
        }
        
        return convertView;
    }
    
    public class ViewHolder
    {
        public ImageView photo;
        public ImageView deleteImg;
    }
    
}
