/*
 * Binds review items to list rows showing avatar, nickname, formatted time, age and content, plus
 * a message button that opens a chat unless BlockHelper reports the user as blocked. Each item's
 * EXPAND_STATE is shared by getView, GetLineRunnable and ExpandOnClickListener: -1 means not yet
 * measured, 2 means collapsed to two lines, and 1 means fully shown. On a bind at -1 the row shows
 * every line and posts a runnable that measures the laid-out text and collapses it to 2 if it has
 * more than two lines. After that, clicks on the expand button toggle between 1 and 2. Holders
 * store the row position, so listeners read the current item from the list when clicked.
 */
package com.elberel.teacher.funchat.history.review;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.publicutils.HanziToPinyin;
import com.welvonor.publicutils.base.BaseListAdapter;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.chat.BlockHelper;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.image.loader.CustomImageLoader;
import com.elberel.teacher.funchat.justtalk.init.CyvabexDataHelper;
import com.elberel.teacher.funchat.net.entity.ReviewItem;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseListAdapter<ReviewItem> {
	private static final String TAG = "ReviewAdapter";
	private OnReviewDefaultClickListener mOnReviewDefaultClickListener;

	public ReviewAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces the whole data set with the given list.
	 */
	public void setCostList(List<ReviewItem> costInfos) {
		clear();
		addList(costInfos);
	}

	/**
	 * The listener is attached only by GetLineRunnable, to rows whose content runs past two lines,
	 * and receives that row's position.
	 */
	public void setOnReviewDefaultClickListener(OnReviewDefaultClickListener listener) {
		mOnReviewDefaultClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh view is inflated and its child views are cached in a holder; a recycled view
		// reuses its stored holder.
		if (convertView == null) {
			convertView = baseInflater.inflate(
					R.layout.chat_review_item, null);
			holder = new ViewHolder();
			holder.avarImg = (ImageView) convertView.findViewById(R.id.iv_avar);
			holder.tvTimeInfo = (TextView) convertView.findViewById(R.id.tv_time_info);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
			holder.ivAge = (ImageView) convertView.findViewById(R.id.iv_age);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
			holder.ivExpand = (ImageButton) convertView.findViewById(R.id.iv_expand);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
			holder.tvReviewContent = (TextView) convertView.findViewById(R.id.tv_review_content);
			holder.dividerView = convertView.findViewById(R.id.msg_bottom_divider);
			holder.ivMessage = (ImageView) convertView.findViewById(R.id.message_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (datas == null || datas.size() == 0) {
			return convertView;
		}
		final ReviewItem reviewItem = datas.get(position);
		// The position is stored before the null check so that any listener reading
		// holder.position refers to this row, not to the row the recycled view showed before.
		holder.position = position;
		if (reviewItem == null) {
			AppLog.d(TAG, "getView reviewItem == null");
			return convertView;
		}
		// A new listener is created on each bind so that it captures this row's item.
		holder.ivMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlockHelper.check(reviewItem.uid, reviewItem.u_ucid, reviewItem.u_from, new BlockHelper.IIsBlocked() {
					@Override
					public void onIsBlocked(boolean isBlocked) {
						if (isBlocked) {
							return;
						}
						// Only u_from values 1 and 2 are carried over; any other value leaves
						// accountType at 0, so u_from 5 gives 0.
						int accountType = 0;
						int tempType = reviewItem.u_from;
						switch (tempType) {
						case 1:
							accountType = 1;
							break;
						case 2:
							accountType = 2;
							break;
						default:
							break;
						}
						// The chat account is built from the account type and both ids, then
						// passed to ChatActivity together with the display data.
						String cyvaBexAccount = CyvabexDataHelper
								.getCyvabexAccount(accountType, reviewItem.uid,
										reviewItem.u_ucid);
						Intent intent = ChatActivity.createIntent(baseContext,
								reviewItem.uid,
								cyvaBexAccount,
								reviewItem.nickname, reviewItem.avatar,
								accountType,reviewItem.u_ucid);
						baseContext.startActivity(intent);
					}
				});

			}
		});
		setText(reviewItem.nickname, holder.tvNickName);
		setText(TimeUtil.fomatTimeEN(reviewItem.create_time), holder.tvTimeInfo);
		if (holder.avarImg != null) {
			// A null or empty avatar URL shows the default drawable instead of loading an image.
			if (TextUtils.isEmpty(reviewItem.avatar)) {
				holder.avarImg
						.setImageResource(R.drawable.common_student);
			} else {
				CustomImageLoader.getInstance().loadImage(
						holder.avarImg, reviewItem.avatar);
			}
		}
		setText(reviewItem.age, holder.tvAge);
		setText(reviewItem.content, holder.tvReviewContent);
		// State 1 shows the full text with the collapse icon. State 2 limits the text to two lines
		// with the expand icon. Any other value besides -1 leaves the button as the recycled view
		// had it.
		if (reviewItem.EXPAND_STATE == 1) {
			holder.tvReviewContent.setMaxLines(Integer.MAX_VALUE);
			holder.ivExpand.setVisibility(View.VISIBLE);
			holder.ivExpand
					.setImageResource(R.drawable.ic_collapse_small_holo_light);
			ExpandOnClickListener expandClickListener = new ExpandOnClickListener(
					holder);
			holder.ivExpand.setOnClickListener(expandClickListener);
		} else if (reviewItem.EXPAND_STATE == -1) {
			holder.tvReviewContent.setMaxLines(Integer.MAX_VALUE);
			// The line limit is lifted first so that, once the posted runnable runs after layout,
			// getLineCount counts the full wrapped text.
			holder.tvReviewContent.post(new GetLineRunnable(holder));
		} else if (reviewItem.EXPAND_STATE == 2) {
			holder.tvReviewContent.setMaxLines(2);
			holder.ivExpand.setVisibility(View.VISIBLE);
			holder.ivExpand
					.setImageResource(R.drawable.ic_expand_small_holo_light);
			ExpandOnClickListener expandClickListener = new ExpandOnClickListener(
					holder);
			holder.ivExpand.setOnClickListener(expandClickListener);
		}
		// The last row hides its divider. Every other row sets the divider visible again, because
		// a recycled view may still have it hidden.
		if (position == datas.size() - 1) {
			holder.dividerView.setVisibility(View.GONE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Null or empty text clears the view, so a recycled row does not keep the previous item's
	 * text.
	 */
	private void setText(String str, TextView textView) {
		if (textView == null) {
			AppLog.d(TAG, "setText textView == null");
			return;
		}
		if (str != null && str.length() > 0) {
			textView.setText(str);
		} else {
			textView.setText("");
		}
	}
	
	/**
	 * The city becomes its pinyin tokens, each followed by a space, and the comma appears only
	 * when both city and country are present. For example, tokens "A" and "B" with country "X"
	 * give "A B ,X"; with no country the result is "A B ".
	 */
	private void setCityAndCountry(String city, String country, TextView tvLocation) {
		StringBuilder cityPinyin = new StringBuilder();
		String middleString = "";
		String cityName = "";
		String countryName = "";
		if (!TextUtils.isEmpty(city)) {
			ArrayList<HanziToPinyin.Token> list = HanziToPinyin.getInstance().get(city);
			if (list != null && list.size() > 0) {
				for (HanziToPinyin.Token token : list) {
					cityPinyin.append(token.target);
					cityPinyin.append(" ");
				}
			}
			cityName = cityPinyin.toString();
			middleString = ",";
		}
		if (!TextUtils.isEmpty(country)) {
			countryName = country;
		} else {
			middleString = "";
			countryName = "";
		}
		tvLocation.setText(cityName + middleString + countryName);
	}

	class ExpandOnClickListener implements View.OnClickListener {
		ViewHolder viewHolder;

		ExpandOnClickListener(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			// The item is looked up at click time through the holder's current position.
			ReviewItem item = getDatas().get(viewHolder.position);
			// A click is ignored while the row is still unmeasured.
			if (item.EXPAND_STATE == -1)
				return;
			if (item.EXPAND_STATE == 2) {
				item.EXPAND_STATE = 1;
				viewHolder.tvReviewContent.setMaxLines(Integer.MAX_VALUE);
				viewHolder.tvReviewContent.requestLayout();
				viewHolder.ivExpand
				.setImageResource(R.drawable.ic_collapse_small_holo_light);
			} else if (item.EXPAND_STATE == 1) {
				item.EXPAND_STATE = 2;
				viewHolder.tvReviewContent.setMaxLines(2);
				viewHolder.tvReviewContent.requestLayout();
				viewHolder.ivExpand
				.setImageResource(R.drawable.ic_expand_small_holo_light);
			}
			// The item is written back at the same position it was read from.
			getDatas().set(viewHolder.position, item);

		}

	}

	class GetLineRunnable implements Runnable {
		ViewHolder viewHolder;

		GetLineRunnable(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@Override
		public void run() {

			// Only content longer than two lines gets the expand button and the forwarded clicks.
			if (viewHolder.tvReviewContent.getLineCount() > 2) {
				View.OnClickListener defaultOnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnReviewDefaultClickListener != null) {
							mOnReviewDefaultClickListener.onDefaultClick(viewHolder.position);
						}
					}
				};
				// These views forward clicks to the external listener with this row's position.
				viewHolder.tvNickName.setOnClickListener(defaultOnClickListener);
				viewHolder.avarImg.setOnClickListener(defaultOnClickListener);
				viewHolder.tvNickName.setOnClickListener(defaultOnClickListener);
				viewHolder.dividerView.setOnClickListener(defaultOnClickListener);
				viewHolder.tvTimeInfo.setOnClickListener(defaultOnClickListener);
				viewHolder.ivAge.setOnClickListener(defaultOnClickListener);
				viewHolder.tvReviewContent.setOnClickListener(defaultOnClickListener);
				// The row is collapsed only if it is still unmeasured; a row the user has already
				// toggled keeps its current line limit.
				if (getDatas().get(viewHolder.position).EXPAND_STATE == -1) {
					viewHolder.tvReviewContent.setMaxLines(2);
					viewHolder.ivExpand
					.setImageResource(R.drawable.ic_expand_small_holo_light);
				}
				viewHolder.ivExpand.setVisibility(View.VISIBLE);
				ExpandOnClickListener expandClickListener = new ExpandOnClickListener(
						viewHolder);
				viewHolder.ivExpand.setOnClickListener(expandClickListener);
				ReviewItem item = getDatas().get(viewHolder.position);
				// Once measured, the item is recorded as collapsed (state 2), so later binds skip
				// the measurement.
				if (item.EXPAND_STATE == -1) {
					item.EXPAND_STATE = 2;
				}
				getDatas().set(viewHolder.position, item);

			} else {
				// Short content hides the button, and its state stays -1, so the text is measured
				// again on the next bind.
				viewHolder.ivExpand.setVisibility(View.GONE);
			}
		}

	}
	public interface OnReviewDefaultClickListener {

		void onDefaultClick(int position);
	}
	/**
	 * The holder is cached on each row view and reused when the view is recycled; position is
	 * rewritten on every bind.
	 */
	private class ViewHolder {
		ImageView avarImg;
		TextView tvNickName;
		TextView tvTimeInfo;
		ImageView ivAge;
		TextView tvAge;
		TextView tvLocation;
		TextView tvReviewContent;
		int position;
		ImageButton ivExpand;
		View dividerView;
		ImageView ivMessage;
	}
}
