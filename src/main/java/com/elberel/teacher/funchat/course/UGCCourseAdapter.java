/*
 * Binds UGCCourseBean items to list rows. Each row shows a cover image (or a placeholder), the
 * title, the duration, the number sold, the price, a state label and a divider. Views are looked
 * up once per inflated row and cached in a ViewHolder stored as the row's tag.
 */
package com.elberel.teacher.funchat.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.net.entity.UGCCourseBean;
import com.elberel.teacher.funchat.utils.UIUtils;

public class UGCCourseAdapter extends BaseListAdapter<UGCCourseBean> {

	private static final String TAG = "UGCCourseAdapter";

	public UGCCourseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new rows are inflated and looked up; recycled rows reuse the holder kept in their
		// tag.
		if (null == convertView) {
			convertView = baseInflater.inflate(R.layout.ugc_course_item, null);
			holder = new ViewHolder();
			holder.ugcCover =  convertView.findViewById(R.id.ugc_cover_iv);
			holder.ugcTitle =  convertView.findViewById(R.id.ugc_title_tv);
			holder.ugcTime =  convertView.findViewById(R.id.ugc_time_tv);
			holder.ugcPrice =  convertView.findViewById(R.id.ugc_price_tv);
			holder.ugcSoldNum =  convertView.findViewById(R.id.ugc_sold_num);
			holder.ugcState =  convertView.findViewById(R.id.ugc_course_state);
			holder.dividerView =  convertView.findViewById(R.id.msg_bottom_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With no data the row is returned without being bound.
		if (datas == null || datas.size() == 0) {
			return convertView;
		}
		UGCCourseBean ugcCourseBean = datas.get(position);
		if (ugcCourseBean == null) {
			AppLog.d(TAG, "getView ugcCourseBean == null");
			return convertView;
		}
		// An empty or null cover URL shows the placeholder drawable instead of loading an image.
		if (TextUtils.isEmpty(ugcCourseBean.cover)) {
			holder.ugcCover.setImageResource(R.drawable.common_student);
		} else {
			CustomImageLoader.getInstance().loadImage(holder.ugcCover,
					ugcCourseBean.cover);
		}
		setText(ugcCourseBean.title_en, holder.ugcTitle);
		// A timeslot of 30 shows as "30mins"; curnum 12 shows as "12 sold".
		setText(ugcCourseBean.timeslot + "mins", holder.ugcTime);
		setText(ugcCourseBean.curnum + " sold", holder.ugcSoldNum);
		setText(UIUtils.getMoneySymbol() + ugcCourseBean.price, holder.ugcPrice);
		// The label's visibility and gray color are reset on every bind, because a recycled row
		// may still be hidden or red from an earlier item.
		holder.ugcState.setVisibility(View.VISIBLE);
		holder.ugcState.setTextColor(baseContext.getResources().getColor(R.color.common_text_gray_color));
		// shstatus 0 shows "under review", 1 hides the label, and 2 shows a red failure text;
		// other values leave the label's text unchanged.
		switch (ugcCourseBean.shstatus) {
			// 待审核
			case 0 :
				setText(baseContext.getString(R.string.under_review), holder.ugcState);
				break;
			// 已审核
			case 1 :
				holder.ugcState.setVisibility(View.INVISIBLE);
				break;
			// 未通过
			case 2 :
				holder.ugcState.setTextColor(baseContext.getResources().getColor(R.color.common_text_red_color));
				setText(baseContext.getString(R.string.verify_failed), holder.ugcState);
				break;
		}
		// buy_status 2 overrides the text and makes the label visible even after case 1 hid it;
		// the color stays as the switch set it.
		if (ugcCourseBean.buy_status == 2) {
			holder.ugcState.setVisibility(View.VISIBLE);
			setText(baseContext.getString(R.string.stop_selling), holder.ugcState);
		}

		// Only the last row drops its divider: with 5 items, position 4 hides it.
		if (position == (datas.size() - 1)) {
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ugcCover;
		TextView ugcTitle;
		TextView ugcTime;
		TextView ugcPrice;
		TextView ugcSoldNum;
		TextView ugcState;
		View dividerView;
	}

	/**
	 * A null or empty string clears the view's text; a null view is logged and skipped.
	 */
	private void setText(String str, TextView tv) {
		if (tv == null) {
			AppLog.d(TAG, "setText textView == null");
			return;
		}
		if (str != null && str.length() > 0) {
			tv.setText(str);
		} else {
			tv.setText("");
		}
	}
	
}
