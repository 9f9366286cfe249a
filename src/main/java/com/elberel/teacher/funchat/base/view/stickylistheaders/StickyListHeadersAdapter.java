package com.elberel.teacher.funchat.base.view.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link ListAdapter} that also supplies section headers.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * Get a View that displays the header data for the specified item
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return the header view
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * get header view id
	 * 
	 * @param position
	 * @return the header id
	 */
	public long getHeaderId(int position);
}
