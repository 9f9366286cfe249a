/*
 * Holds one picture's full URL, a thumbnail URL derived from it, and a UI selection flag.
 * setmRealPicUrl always recomputes the thumbnail as well, and there is no separate thumbnail
 * setter, so the two URLs stay in step.
 */
package com.elberel.teacher.funchat.Profile.entity;

import android.util.Log;

import java.io.Serializable;

public class PicUrl implements Serializable {

	private static final String TAG = "PicUrl";

	private static final long serialVersionUID = 21l;
	public static final String KEY_THUMB = "_thumb";
	private String mRealPicUrl;
	private String mSmallPicUrl;
	private boolean isSelected;

	public String getmRealPicUrl() {
		return mRealPicUrl;
	}

	/**
	 * Inserts _thumb before the last dot, so a/b.jpg becomes a/b_thumb.jpg; lastIndexOf makes
	 * earlier dots in the path irrelevant. A null or dot-free input is returned unchanged.
	 */
	private static String getPicThumbUrl(String oriPicUrl) {
		if (oriPicUrl != null && oriPicUrl.contains(".")) {
			Log.d(TAG, "getPicThumbUrl,oriPicUrl:" + oriPicUrl);
			int firstPos = oriPicUrl.lastIndexOf(".");

			String prefix_name = oriPicUrl.substring(0, firstPos);
			String suffix_name = oriPicUrl.substring(firstPos);

			String thumbUrl = prefix_name + PicUrl.KEY_THUMB + suffix_name;
			oriPicUrl = thumbUrl;
			Log.d(TAG, "getPicThumbUrl,thumbUrl:" + oriPicUrl);
		}
		return oriPicUrl;
	}

	public void setmRealPicUrl(String mPicUrl) {
		this.mRealPicUrl = mPicUrl;
		this.mSmallPicUrl = getPicThumbUrl(mPicUrl);
	}

	public String getmSmallPicUrl() {
		return mSmallPicUrl;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		return "PicUrl [mRealPicUrl=" + mRealPicUrl + ", mSmallPicUrl="
				+ mSmallPicUrl + "]";
	}

}
