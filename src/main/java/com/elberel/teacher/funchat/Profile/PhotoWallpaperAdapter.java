/*
 * Shows up to two photos followed by an add-photo tile. setPhotoUrls trims the list and appends a
 * placeholder PicUrl that takes the add tile's position. showPhoto chooses between loading a URL
 * through CustomImageLoader and showing the add drawable, based on list size and position, and it
 * also toggles a selection mark. There is one view type, and holders are cached in each row's tag.
 */
package com.elberel.teacher.funchat.Profile;

import android.content.Context;
import android.util.Log;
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

public class PhotoWallpaperAdapter extends BaseAdapter {
	private static final String TAG = "PhotoWallpaperAdapter";
	private static final int TYPE_PHOTO = 0;
	private List<PicUrl> mPhotoUrls;
	private LayoutInflater mInflater;

	public PhotoWallpaperAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Changes the passed list in place: entries from index 2 onward are removed, then an empty
	 * PicUrl is appended. For example, 5 URLs become the first 2 plus the placeholder, size 3; an
	 * empty list becomes size 1. It does not call notifyDataSetChanged.
	 */
	public void setPhotoUrls(List<PicUrl> photoUrls) {
		if (photoUrls.size() > 2) {
			for (int i = photoUrls.size() - 1; i >= 2; --i) {
				photoUrls.remove(i);
			}
		}
		photoUrls.add(new PicUrl());
		mPhotoUrls = photoUrls;
	}

	/**
	 * Returns 0 until setPhotoUrls has been called.
	 */
	@Override
	public int getCount() {
		int size = 0;
		if (mPhotoUrls != null) {
			size += mPhotoUrls.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns "" instead of an item when there is no list or the position is out of range.
		if (mPhotoUrls != null && position >= 0 && position < mPhotoUrls.size()) {
			return mPhotoUrls.get(position);
		}
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_PHOTO;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView,position:" + position);
		ViewHolder viewHolder = null;
		int type = getItemViewType(position);
		// New views are inflated and their two image views cached. Recycled views reuse the holder
		// from their tag.
		if (convertView == null) {
			switch (type) {
			case TYPE_PHOTO:
				convertView = (FrameLayout) mInflater.inflate(
						R.layout.userinfo_wallpaper_item, null);
				viewHolder = new ViewHolder();
				viewHolder.photoView = (ImageView) convertView
						.findViewById(R.id.photo_view);
				viewHolder.selectedView = (ImageView) convertView
						.findViewById(R.id.photo_select_img);
				convertView.setTag(viewHolder);
				break;
			default:
				break;
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
		case TYPE_PHOTO:
			showPhoto(position, viewHolder);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Bad arguments are logged and ignored, leaving the row's previous images as they were.
	 */
	private void showPhoto(int position, ViewHolder viewHolder) {
		if (mPhotoUrls == null || mPhotoUrls.size() < 0 || position < 0
				|| position >= mPhotoUrls.size() || viewHolder == null) {
			Log.e(TAG, "showPhoto,param error.");
			return;
		}

		final CustomImageLoader imageLoader = CustomImageLoader.getInstance();
		boolean selected = false;
		String url = null;
		if (mPhotoUrls.get(position) != null) {
			url = mPhotoUrls.get(position).getmRealPicUrl();
			selected = mPhotoUrls.get(position).isSelected();
		}

		// List size decides the layout: size 1 shows only the add tile, size 2 shows one photo at
		// position 0, and size 3 shows photos at 0 and 1. The last position always shows the add
		// drawable, even though it holds the placeholder entry.
		if (mPhotoUrls.size() == 1) {
			// 没有照片，只显示添加按钮
			viewHolder.photoView.setImageResource(R.drawable.help_addphoto);
		} else if (mPhotoUrls.size() == 2) {
			// 一张照片+添加按钮
			if (position == 0) {
				imageLoader.loadImage(viewHolder.photoView, url);
			} else {
				viewHolder.photoView.setImageResource(R.drawable.help_addphoto);
			}
		} else {
			// 两张照片+添加按钮
			if (position == 0) {
				imageLoader.loadImage(viewHolder.photoView, url);
			} else if (position == 1) {
				imageLoader.loadImage(viewHolder.photoView, url);

			} else if (position == 2) {
				viewHolder.photoView.setImageResource(R.drawable.help_addphoto);
			}
		}

		// The selection mark follows isSelected of this position's entry, and it is hidden when
		// the entry is null.
		if (selected) {

			viewHolder.selectedView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedView.setVisibility(View.GONE);
		}
	}


	private class ViewHolder {
		ImageView photoView;
		ImageView selectedView;
	}
}
