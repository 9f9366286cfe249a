/*
 * List adapter for notification messages with two row layouts: text rows (content_type 1) and
 * image rows with a title (content_type 2). getView inflates a layout by type only when no
 * recycled view is passed in, caches the child views in a ViewHolder tag, and then binds the
 * content and the formatted date. Long-pressing a text row opens a popup with only a copy action,
 * placed above the row and kept within the screen padding. mPopupWindow is shared by showDialog
 * and the copy listener, which dismisses the popup and clears the field.
 */
package com.elberel.teacher.funchat.notify;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvonor.publicutils.DisplayUtil;
import com.welvonor.publicutils.base.BaseListAdapter;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.entity.NotifyMSG;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class NotifyMSGAdapter extends BaseListAdapter<NotifyMSG> {

	private static final String TAG = NotifyMSGAdapter.class.getSimpleName();

	private int notifyType;
	private PopupWindow mPopupWindow;
	private LayoutInflater mInflater = null;
	private Activity mActivity;

	public NotifyMSGAdapter(Activity activity, int notifyType) {
		super(activity);
		this.mActivity = activity;
		this.notifyType = notifyType;
		this.mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Replaces the whole list with the given items.
	 */
	public void setCostList(List<NotifyMSG> list) {
		this.clear();
		this.addList(list);
	}

	@Override
	public int getItemViewType(int position) {
		NotifyMSG bean = getItem(position);
		// content_type is used directly as the view type, so the ListView needs it to be in the
		// range 0 to getViewTypeCount()-1.
		return bean.content_type;
	}

	@Override
	public int getViewTypeCount() {
		// Three types cover the content_type values 0, 1 and 2.
		return 3;
	}

	@Override
	public boolean isEnabled(int position) {
		// Text rows are not clickable as list items. Their long-press copy still works because the
		// listener is on the TextView itself.
		return getItem(position).content_type != 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		ViewHolder holder = null;
		// The ListView recycles views by type, so a recycled view already holds a ViewHolder for
		// the same layout.
		if (convertView == null) {

			switch (type) {

			// text message
			case 1:
				convertView = baseInflater.inflate(R.layout.sys_msg_text_left_layout, null);
				holder = new ViewHolder();

				holder.tvContent = (TextView) convertView.findViewById(R.id.msg_text_left_content);
				holder.tvDate = (TextView) convertView.findViewById(R.id.msg_date_time_tv);
				convertView.setTag(holder);
				break;

			// image message
			case 2:
				convertView = baseInflater.inflate(R.layout.sys_msg_image_left_layout, null);
				holder = new ViewHolder();

				holder.tvContent = (TextView) convertView.findViewById(R.id.msg_content);
				holder.tvDate = (TextView) convertView.findViewById(R.id.msg_date);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.msg_title);
				holder.ivContentImg = (ImageView) convertView.findViewById(R.id.msg_image);

				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NotifyMSG msgItem = datas.get(position);

		switch (type) {
		case 1:
			// When the content is empty, every field is cleared. Otherwise a recycled row would
			// still show the text of an earlier message.
			if (!TextUtils.isEmpty(msgItem.content)) {
				holder.tvContent.setText(msgItem.content);
				try {
					// If formatting the time fails, the date is left blank instead of the row
					// failing.
					String timeStr = TimeUtil.fomatTimeEN(msgItem.create_time);
					holder.tvDate.setText(timeStr);
				} catch (Exception e) {
					e.printStackTrace();
					holder.tvDate.setText("");
				}
			} else {
				holder.tvContent.setText("");
				holder.tvDate.setText("");
			}

			// The listener is set again on each bind, so the long press copies the message now
			// shown, not the one first bound to this recycled view.
			holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					showDialog(v, msgItem);
					return true;
				}
			});
			break;

		case 2:
			if (!TextUtils.isEmpty(msgItem.content)) {
				holder.tvContent.setText(msgItem.content);
				holder.tvTitle.setText(msgItem.title);
				try {
					String timeStr = TimeUtil.fomatTimeEN(msgItem.create_time);
					holder.tvDate.setText(timeStr);
				} catch (Exception e) {
					e.printStackTrace();
					holder.tvDate.setText("");
				}
			} else {
				holder.tvContent.setText("");
				holder.tvTitle.setText("");
				holder.tvDate.setText("");
			}

			// FIT_XY is reset on each bind for the placeholder; the listener switches to
			// CENTER_CROP once the real image has loaded.
			holder.ivContentImg.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(msgItem.pic,
					holder.ivContentImg,
					FunChatTeacherApplication.getInstance()
							.getOptions_system_img(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			break;
		}

		return convertView;
	}

	private void showDialog(final View anchorView, NotifyMSG msgItem) {
		View mPopView = mInflater.inflate(R.layout.message_operate_layout,
				null);

		// The shared operate layout is reused; hiding resend, delete and the copy separator leaves
		// copy as the only action.
		View msgResendParent = mPopView.findViewById(R.id.msg_resend_parent);
		View msgCopyParent = mPopView.findViewById(R.id.msg_copy_parent);
		View msgDeleteParent = mPopView.findViewById(R.id.msg_delete_parent);

		msgResendParent.setVisibility(View.GONE);
		msgDeleteParent.setVisibility(View.GONE);
		View view = msgCopyParent.findViewById(R.id.v_copy_pdline);
		view.setVisibility(View.GONE);

		TextView copyTv = (TextView) mPopView.findViewById(R.id.msg_copy);
		copyTv.setOnClickListener(new PopWinOnClickListener(mActivity, msgItem));
		
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setFocusable(true);
		// A non-null background drawable lets the popup close on an outside touch or the back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

		int width = mActivity.getResources().getDimensionPixelSize(
				R.dimen.message_operate_layout_width);
		int height = mActivity.getResources().getDimensionPixelSize(
				R.dimen.message_operate_layout_height);

		showAsPullUp(anchorView, mPopupWindow, width, height, 0, 0);
	}

	/**
	 * Places the popup centred above the anchor, clamped to the screen padding. Example: anchor
	 * x=100 and width 400, popup width 200: x = 100 + (400-200)/2 = 200. The y position is the
	 * anchor's top minus the popup height, so the popup's bottom edge meets the top of the anchor.
	 */
	public void showAsPullUp(View anchor, PopupWindow window, int width,
			int height, int xOffset, int yOffset) {
		int[] anchorLoc = new int[2];
		anchor.getLocationOnScreen(anchorLoc);

		int containerWidth = width;

		// The width parameter is reused to hold the screen width; containerWidth keeps the popup's
		// width.
		width = DisplayUtil.getScreenWidth(mActivity);

		// centered horizontally above the anchor, kept inside the screen padding
		int[] location = new int[2];
		location[0] = anchorLoc[0] + (anchor.getWidth() - containerWidth) / 2;
		location[1] = anchorLoc[1];

		int images_padding = mActivity.getResources()
				.getDimensionPixelSize(R.dimen.screen_content_padding);

		// If the popup would end within the padding of the right edge, it is moved left so that
		// its right side sits exactly at the padding.
		if (width - (location[0] + containerWidth) <= mActivity.getResources()
				.getDimensionPixelSize(R.dimen.screen_content_padding)) {
			location[0] = width - images_padding - containerWidth;
		}
		// The left clamp runs last, so it wins when the popup is wider than the screen minus both
		// paddings.
		if (location[0] <= images_padding) {
			location[0] = images_padding;
		}

		window.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, location[0]
				+ xOffset, location[1] - height + yOffset);
	}

	/**
	 * tvTitle and ivContentImg are set only for image rows; text rows leave them null.
	 */
	class ViewHolder {
		TextView tvContent;
		TextView tvDate;
		ImageView ivContentImg;
		TextView tvTitle;
	}
	
	class PopWinOnClickListener implements View.OnClickListener {

		private NotifyMSG notifyMSG;
		private Context context;

		PopWinOnClickListener(Context context, NotifyMSG NotifyMSG) {
			this.context = context;
			this.notifyMSG = NotifyMSG;
		}

		@Override
		public void onClick(View v) {
			// Setting the field to null after dismissing means the next long press builds a new
			// popup.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}

			switch (v.getId()) {
			case R.id.msg_copy:
				copy(context, notifyMSG.content);
				break;
			}
		}

		private void copy(Context context, String content) {
			ClipboardManager clipboard = 
					(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			// The text is stored as plain text under the label "simple text".
			ClipData clip = ClipData.newPlainText("simple text",content);
			clipboard.setPrimaryClip(clip);
		}
	}
}
