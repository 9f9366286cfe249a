/*
 * GridView adapter that shows image URLs, optionally with a leading add-photo slot, and lets the
 * user tick pictures in edit mode. The constructor's mode decides how input paths become display
 * URLs and whether slot 0 is a placeholder. setDataList and setLocalDataList later replace the
 * list along similar lines, and setEditMode removes or restores the placeholder. Ticked positions
 * are kept in editUrls and passed to the EditPhotoCountBack callback on each change;
 * setDeleteFinish clears them.
 */
package com.elberel.teacher.funchat.Profile.headimg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.utils.Prefs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * PhotoWallAdapter is the GridView Adapter
 */
public class PhotoWallAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mUrls = new ArrayList<>();
	/** Record picture index need to be deleted */
	private List<Integer> editUrls = new ArrayList<>();

	/**
	 * Switches getView between checkbox mode and normal mode with the add slot.
	 */
	private boolean isEdit;
	private int mode = 0;

	public PhotoWallAdapter(Context context, List<String> dataList,EditPhotoCountBack back, int mode){
		this.mEditPhotoCountBack = back;
		this.mContext = context;
		mUrls.clear();
		this.mode = mode;
		if (mode == 2) {
			mUrls.addAll(dataList);
		} else if (mode == 1) {

			mUrls.add(0, "file://");
			for (int i = 0; i < dataList.size(); i++) {
				mUrls.add(i + 1, "file://" + dataList.get(i));
			}
		} else if (mode == 0) {
			mUrls.add(0, "");
			mUrls.addAll(dataList);

		} else if (mode == 3) {
			mUrls.add(0, "");
			// A relative path such as a.jpg becomes the prefix plus a.jpg; paths already
			// containing the prefix are kept unchanged.
			String prefix = Prefs.getInstance().getImgUrlPreStr();
			for (String url : dataList) {
				if (!url.contains(prefix)) {
					url = Prefs.getInstance().getImgUrlPreStr() + url;
				}
				mUrls.add(url);
			}
		}

	}

	public interface EditPhotoCountBack {
		void editPhotoCountBack(List<Integer> list);
	}

	private EditPhotoCountBack mEditPhotoCountBack;

	class ViewHoder{
		ImageView imageView;
		CheckBox checkBox;
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so checkbox state is
		// rebuilt from editUrls each time.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.image_picker_gridview_item, null);
		final ViewHoder holder = new ViewHoder();
		holder.imageView = (ImageView) itemView.findViewById(R.id.picture);
		holder.checkBox = (CheckBox) itemView.findViewById(R.id.check_status);
		holder.checkBox.setSelected(editUrls.contains(position));
		holder.checkBox.setChecked(editUrls.contains(position));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The selected flag, set from editUrls above, is the toggle state, not isChecked.
				if (holder.checkBox.isSelected()) {
					holder.checkBox.setSelected(false);
					// The cast to Integer calls remove(Object), which deletes the position value.
					// remove(int) would treat it as an index, so removing position 5 from a
					// two-entry list would throw.
					editUrls.remove((Integer) position);
				} else {
					holder.checkBox.setSelected(true);
					editUrls.add(position);
				}
				// The callback receives the adapter's own list rather than a copy, so later
				// changes show through it.
				mEditPhotoCountBack.editPhotoCountBack(editUrls);
			}
		});


		if (isEdit) {
			holder.checkBox.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mUrls.get(position),
					holder.imageView,
					FunChatTeacherApplication.getInstance().getOptions_avatar_img());
		} else {
			holder.checkBox.setVisibility(View.GONE);
			// 1st is "+"
			if (position == 0) {
				// Mode 2 has no placeholder, so its first item is a real image and is loaded like
				// the rest.
				if (mode == 2) {
					ImageLoader.getInstance().displayImage(mUrls.get(position), holder.imageView,
							FunChatTeacherApplication.getInstance().getOptions_avatar_img());
				} else {
					holder.imageView.setImageResource(R.drawable.help_addphoto);
				}
			} else {
				// loading the rest
				ImageLoader.getInstance().displayImage(mUrls.get(position),
						holder.imageView,
						FunChatTeacherApplication.getInstance().getOptions_avatar_img());
			}

		}

		return itemView;
	}

	public void setDeleteFinish() {
		editUrls.clear();
	}


	/**
	 * In mode 3 no placeholder is added whatever ishead says. In other modes the empty placeholder
	 * is prepended only when ishead is true.
	 */
	public void setDataList(List<String> paths,boolean ishead) {
		mUrls.clear();

		if (mode == 3) {
			String prefix = Prefs.getInstance().getImgUrlPreStr();
			for (String url : paths) {
				if (!url.contains(prefix)) {
					url = Prefs.getInstance().getImgUrlPreStr() + url;
				}
				mUrls.add(url);
			}
		} else {
			if (ishead) {
				mUrls.add(0, "");
			}
			mUrls.addAll(paths);
		}
		notifyDataSetChanged();
	}

	public void setLocalDataList(List<String> paths,boolean ishead) {
		mUrls.clear();

		if (ishead) {
			mUrls.add(0, "file://");
			for (int i = 0; i < paths.size(); i++) {
				mUrls.add(i + 1, "file://" + paths.get(i));
			}
		} else {
			for (int i = 0; i < paths.size(); i++) {
				mUrls.add("file://" + paths.get(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Entering edit mode removes slot 0 as the placeholder, and leaving adds an empty one back.
	 * Positions therefore shift by one between the two modes: the item at position 3 in normal
	 * mode is at position 2 while editing.
	 */
	public void setEditMode(boolean edit) {
		if (edit) {
			mUrls.remove(0);
			this.isEdit = edit;
		} else {
			mUrls.add(0, "");
			this.isEdit = edit;
		}

		notifyDataSetChanged();

	}

}
