/*
 * Turns each earning-detail record in the inherited datas list into a list row. getView inflates
 * the row layout only when no recycled view is given, caches its four views in a ViewHolder stored
 * as the row's tag, and reads them back from the tag on reuse. It then fills in the avatar, date,
 * description and amount for the row's position.
 */
package com.elberel.teacher.funchat.myearning;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.myearning.bean.FZEarningDetail;
import com.elberel.teacher.funchat.views.RoundImageView;

public class EarningDetailListAdapter extends BaseListAdapter<FZEarningDetail> {

	private LayoutInflater inflater;
	private Context context;

	public EarningDetailListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	private class ViewHolder {
		private RoundImageView ivHeadIcon;
		private TextView tvName;
		private TextView tvDate;
		private TextView tvMoney;

	}

	/**
	 * Holds the holder of the row being bound; it is reassigned on every getView call, so it only
	 * means something within that call.
	 */
	private ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_earning_details_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.ivHeadIcon = (RoundImageView) convertView.findViewById(R.id.user_icon);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.date);
			viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// position indexes datas directly, so the adapter's count has to match the size of datas.
		FZEarningDetail data = datas.get(position);

		// A null or empty avatar URL falls back to the default student drawable. Setting it
		// explicitly also replaces any avatar left on a recycled row.
		if (TextUtils.isEmpty(data.avatar_url)) {
			viewHolder.ivHeadIcon.setImageResource(R.drawable.common_student);
		} else {
			CustomImageLoader.getInstance().loadImage(viewHolder.ivHeadIcon, data.avatar_url);
		}

		// create_time is passed to TimeUtil.fomatTimeEN, which produces the text shown in the date
		// view.
		viewHolder.tvDate.setText(TimeUtil.fomatTimeEN(data.create_time));

		viewHolder.tvName.setText(data.description);
		viewHolder.tvMoney.setText(data.amount);

		return convertView;
	}
}
