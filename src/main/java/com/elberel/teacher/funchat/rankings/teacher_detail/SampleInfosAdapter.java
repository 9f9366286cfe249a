/*
 * Adapts title/content samples into a list that starts collapsed to its first MIN_SHOW_NUM rows.
 * An optional foot view expands or collapses the list: each click toggles its selected state and
 * refreshes. getCount always reports every item, and collapsed rows are still returned but marked
 * GONE. The foot view's own visibility is decided only when setFootView is called.
 */
package com.elberel.teacher.funchat.rankings.teacher_detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;

import java.util.LinkedList;
import java.util.List;

public class SampleInfosAdapter extends BaseAdapter{

    private static final String TAG = "SampleInfosAdapter";

    /**
     * Rows at this position and beyond are hidden while collapsed. With 1, only the first sample
     * shows.
     */
    public static final int MIN_SHOW_NUM = 1;
    private LayoutInflater mInflater;
    public int mCurPage;


    SampleInfosAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    private View footView;

    /**
     * Footer visibility is fixed at call time: visible for 3 items, gone for 1 or for no list.
     * Items added later do not change it. The footer always starts collapsed.
     */
    public void setFootView(View footView) {
        this.footView = footView;
        if (footView != null ){
            if (sampleInfos != null && sampleInfos.size()>MIN_SHOW_NUM){
                footView.setVisibility(View.VISIBLE);
            }else {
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
        return sampleInfos == null ? 0 : sampleInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<SampleInfo> sampleInfos;

    @Override
    public Object getItem(int position) {
        if (sampleInfos == null) return null;
        if (position < 0 || position >= sampleInfos.size()) return null;
        return sampleInfos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sample_info_item, parent, false);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (sampleInfos == null || sampleInfos.size() == 0) {
            return convertView;
        }
        SampleInfo sampleInfo = sampleInfos.get(position);
        if (sampleInfo == null) return convertView;

        setText(sampleInfo.title, holder.titleTextView);
        setText(sampleInfo.content, holder.contentTextView);

        // array num大于最小展示数目，取消FootView时隐藏超出的Item
        if (position >= MIN_SHOW_NUM) {
            // With no foot view the list can never expand. For example, 3 collapsed samples give
            // position 0 visible and positions 1 and 2 GONE.
            if (footView == null || footView != null && !footView.isSelected()){
                convertView.setVisibility(View.GONE);
                return convertView;
            }
        }
        // Recycled views may have been hidden earlier, so visibility is reset.
        convertView.setVisibility(View.VISIBLE);

        return convertView;
    }

    private void setText(String src, TextView textView) {
        if (src != null && src.length() > 0) {
            textView.setText(src);
        } else {
            textView.setText("");
        }
    }

    /**
     * Replaces the list by reference and refreshes.
     */
    public void restoreSampleInfoItems(List<SampleInfo> sampleInfos) {
        this.sampleInfos = sampleInfos;
        notifyDataSetChanged();
    }

    public void addSampleInfoItems(List<SampleInfo> sampleInfos) {
        // Null or empty input is ignored without a refresh.
        if (sampleInfos == null || sampleInfos.size() == 0)return;
        if (this.sampleInfos == null) {
            this.sampleInfos = new LinkedList<>();
        }
        this.sampleInfos.addAll(sampleInfos);
        notifyDataSetChanged();
    }

    public void addSampleInfoItem(SampleInfo sampleInfo) {
        // A null item is skipped. Otherwise the list is created on first use.
        if (sampleInfo == null) return;
        if (this.sampleInfos == null) {
            this.sampleInfos = new LinkedList<>();
        }
        this.sampleInfos.add(sampleInfo);
        notifyDataSetChanged();
    }

    /**
     * Always leaves a non-null, empty list.
     */
    public void clear() {
        if (this.sampleInfos != null) {
            this.sampleInfos.clear();
        }else {
            sampleInfos=new LinkedList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles expansion and redraws. It does nothing until a foot view has been set.
     */
    public void onFootViewOnlick(){
        if (footView == null)return;

        if (footView.isSelected()){
            footView.setSelected(false);
        }else {
            footView.setSelected(true);
        }

        notifyDataSetChanged();
    }

    public static class SampleInfo{
        public String title;
        public String content;
    }

    class ViewHolder {
        TextView titleTextView;
        TextView contentTextView;
    }

}
