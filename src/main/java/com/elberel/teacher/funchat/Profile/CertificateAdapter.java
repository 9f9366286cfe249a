/*
 * Binds each certificate slot to a grid cell, showing a coloured, labelled cell with the loaded
 * image when the slot has an image and a grey cell with an add placeholder when it does not. The
 * activity hands in a fresh list through setData after each save, which redraws the grid. Cells
 * are recycled with a ViewHolder kept in the view's tag.
 */
package com.elberel.teacher.funchat.Profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CertificateAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserInfoControl.Certificate> mCertificateList = null;

	public CertificateAdapter(Context context, List<UserInfoControl.Certificate> certificateList) {
		mContext = context;
		mCertificateList = certificateList;
	}

	/**
	 * Replaces the list reference instead of copying it and asks the grid to redraw every cell.
	 */
	public void setData(List<UserInfoControl.Certificate> certificateList) {
		mCertificateList = certificateList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The grid shows exactly as many cells as the list has entries.
		return mCertificateList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; the activity reads slots from its own list by index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when there is no view to recycle; otherwise the holder
		// stored in its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_certificates2,
                    null);
			holder = new ViewHolder();
			holder.lable = (ImageView) convertView.findViewById(R.id.iv_lable);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_certificates_name);
			holder.lineBold = convertView.findViewById(R.id.line_bold);
			holder.lineFine = convertView.findViewById(R.id.line_fine);
			holder.imgAdd = (ImageView) convertView.findViewById(R.id.certificates_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfoControl.Certificate certificate = mCertificateList.get(position);
		holder.tvName.setText(certificate.name);
		// A non-empty image marks a filled slot: the label is shown, text and lines use the
		// have_certificates colour, and the image is loaded with the application's certificate
		// image options.
		if (!TextUtils.isEmpty(certificate.baseImg)) {
			int color = mContext.getResources().getColor(R.color.have_certificates);
			holder.lable.setVisibility(View.VISIBLE);
			holder.tvName.setTextColor(color);
			holder.lineBold.setBackgroundColor(color);
			holder.lineFine.setBackgroundColor(color);
			convertView.setBackgroundResource(R.drawable.shape_certificates_added);
			holder.imgAdd.setBackgroundResource(R.drawable.shape_certificates_pic_bg);
			ImageLoader.getInstance().displayImage(certificate.baseImg, holder.imgAdd, FunChatTeacherApplication.getInstance().getCertificateImageOptions());
		} else {
			int color = mContext.getResources().getColor(R.color.grey);
			holder.lable.setVisibility(View.GONE);
			holder.tvName.setTextColor(color);
			holder.lineBold.setBackgroundColor(color);
			holder.lineFine.setBackgroundColor(color);
			convertView.setBackgroundResource(R.drawable.shape_certificates_bg);
			// A recycled cell may still have a pending load from a filled slot; cancelling it
			// keeps that image from replacing the add placeholder. The background set for filled
			// slots is also cleared.
			ImageLoader.getInstance().cancelDisplayTask(holder.imgAdd);
			holder.imgAdd.setImageResource(R.drawable.addphoto);
			holder.imgAdd.setBackgroundDrawable(null);
		}
		return convertView;
	}

	/**
	 * Caches the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	class ViewHolder {
		ImageView lable;
		TextView tvName;
		View lineBold;
		View lineFine;
		ImageView imgAdd;
	}
}
