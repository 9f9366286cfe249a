/*
 * Turns a list of preference items into single text rows whose background and text colour mark
 * whether each item is selected. Rows are recycled through a ViewHolder kept in the view's tag.
 * setData swaps in a new list and redraws.
 */
package com.elberel.teacher.funchat.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberel.teacher.funchat.Profile.entity.PreferenceItem;
import com.elberel.teacher.funchat.R;

import java.util.List;

public class MyPerfeAdapter extends BaseAdapter{

	private Context mContext;
	private List<PreferenceItem> mList;
	
	public MyPerfeAdapter(Context context, List<PreferenceItem> list) {
		mContext = context;
		mList = list;
	}
	
	public void setData(List<PreferenceItem> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Every position returns a null item and an id of 0. Click handlers must therefore read items
	 * from their own list, as PerfeFragment does.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row and looks up its TextView only for a new view. Recycled views reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_perfe, null);
			holder = new ViewHolder();
			holder.tvPerfe = (TextView) convertView.findViewById(R.id.tv_perfe_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PreferenceItem item = mList.get(position);
		boolean selected = item.getSelected();
		String name = item.getName();
		holder.tvPerfe.setText(name);
		// Selected rows get the highlight background with the perfe colour as text. Unselected
		// rows get the default background with white text.
		if (selected) {
			holder.tvPerfe.setBackgroundResource(R.drawable.shape_perfe_select_bg);
			holder.tvPerfe.setTextColor(mContext.getResources().getColor(R.color.perfe_bg_color));
		} else {
			holder.tvPerfe.setBackgroundResource(R.drawable.shape_perfe_default_bg);
			holder.tvPerfe.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvPerfe;
	}
}
