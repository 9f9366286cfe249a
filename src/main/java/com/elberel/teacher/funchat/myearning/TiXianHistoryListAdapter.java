/*
 * Renders withdrawal history records as list rows, reusing row views through a ViewHolder kept in
 * each row's tag. getView fills in the date, the serial label followed by the id, the currency
 * symbol and the sum. It then passes the state code to setStatu and the withdrawal account to
 * setAccount. setStatu maps the state to a label, a text color and an icon, starting from defaults
 * and overriding only what each case changes.
 */
package com.elberel.teacher.funchat.myearning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.TiXianHistoryItem;
import com.elberel.teacher.funchat.utils.UIUtils;

public class TiXianHistoryListAdapter extends BaseListAdapter<TiXianHistoryItem> {

	private LayoutInflater inflater;
	private Context context;

	public TiXianHistoryListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	private class ViewHolder {
		private TextView tvDate;
		private TextView tvNum;
		private TextView tvMoney;
		private TextView tvStatu;
		private TextView tvAccount;
		private TextView tvMsg;
		private ImageView ivStatu;
		private TextView tvMoneySymbol;

	}

	/**
	 * Reassigned on every getView call; it holds the holder of the row currently being bound.
	 */
	private ViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_tixian_history_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.date);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.num);
			viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.money);
			viewHolder.tvStatu = (TextView) convertView.findViewById(R.id.statu);
			viewHolder.tvAccount = (TextView) convertView.findViewById(R.id.account);
			viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.msg);
			viewHolder.ivStatu = (ImageView) convertView.findViewById(R.id.statu_iv);
			viewHolder.tvMoneySymbol = (TextView) convertView.findViewById(R.id.money_symbol);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TiXianHistoryItem data = datas.get(position);

		viewHolder.tvDate.setText(TimeUtil.fomatTimeEN(data.create_time));
		// The serial string and the id are joined with no separator; with id 1024 the text is the
		// serial label immediately followed by 1024.
		viewHolder.tvNum.setText(context.getString(R.string.serial) + data.id);
		viewHolder.tvMoneySymbol.setText(UIUtils.getMoneySymbol());
		// Concatenating with an empty string makes the argument a String, so setText shows the
		// number instead of treating it as a resource id.
		viewHolder.tvMoney.setText(data.sum + "");
		setStatu(data.state, viewHolder.tvStatu, viewHolder.ivStatu);
		setAccount(data.with_account, viewHolder.tvAccount);

		return convertView;
	}

	public void setStatu(int statu, TextView txt, ImageView iv) {
		// The defaults are the examining label, red text and the failure icon; each case below
		// overrides only some of these.
		int str = R.string.examining;
		int color = R.color.red;
		int drawable = R.drawable.withdrawal_failure;
		switch (statu) {
		// States 1 and 2 keep the examining label but switch to orange text and the success icon.
		case 1:
		case 2:
			color = R.color.orange;
			drawable = R.drawable.withdrawal_successful;
			break;
		// States 3 and 5 show the failed label and keep the red color and the failure icon.
		case 3:
		case 5:
			str = R.string.tixian_failed;
			break;
		// State 4 changes all three defaults: the success label, the success icon and deep gray
		// text.
		case 4:
			str = R.string.tixian_success;
			drawable = R.drawable.withdrawal_successful;
			color = R.color.text_deep_gray;
			break;
		// State 6 shows the cancel label, with the default red color and failure icon.
		case 6:
			str = R.string.cancel;
			break;
		// Any other code, for example 0, keeps the examining label but uses deep gray text and the
		// processing icon.
		default:
			drawable = R.drawable.withdrawal_processing;
			color = R.color.text_deep_gray;
			break;
		}
		txt.setText(str);
		// Each color is resolved from its resource id through the context's Resources before it is
		// applied.
		txt.setTextColor(context.getResources().getColor(color));
		iv.setImageResource(drawable);

	}

	public void setAccount(String account, TextView txt) {
		// The account goes on a second line under the label; a null account is concatenated as the
		// text "null".
		txt.setText(context.getString(R.string.paypal_account) +"\n" +account);
	}

}
