/*
 * Binds ranking rows to the ranking_item layout, treating position 0 as the current user's own row
 * and every other position as a normal ranking row. getView reuses item views through a ViewHolder
 * stored as the view tag, so each bind must set every visibility it depends on. setUpSelfView
 * draws the own row without a praise control. setUpView shows a medal image for ranks 1 to 3 and a
 * praise toggle. Praise clicks change the row's fields in mData first and then send a
 * PraiseRankTask whose callbacks are empty.
 */
package com.elberel.teacher.funchat.rankings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.publicutils.base.BaseListAdapter;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.PraiseRankTask;
import com.elberel.teacher.funchat.rankings.teacher_detail.TeacherDetailInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DayTabAdapter extends BaseListAdapter<Rank_List> {

	/**
	 * Starts empty so getCount is 0 before setData; setData keeps the caller's list itself, so the
	 * fragment's later addAll on that same list appears after notifyDataSetChanged.
	 */
	private List<Rank_List> mData = new ArrayList<Rank_List>();
	private Context context;

	public DayTabAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Rank_List getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when rows shift.
		return position;
	}
	
	/**
	 * Does not notify the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<Rank_List> mData) {
		this.mData = mData;
	}
	
	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		ViewHolder holder;
		// A new view is inflated only when there is no recycled one; its looked-up children are
		// cached in the tag for later binds.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.ranking_item, null);
			holder.ranking_Im = (ImageView) contentView.findViewById(R.id.ranking_Im);
			holder.v = contentView.findViewById(R.id.topView);
			holder.selfBottonLine = contentView.findViewById(R.id.first_line);
			holder.ranking = (TextView) contentView.findViewById(R.id.ranking);
			holder.head = (ImageView) contentView.findViewById(R.id.head_iv);
			holder.name = (TextView) contentView.findViewById(R.id.name);
			holder.time = (TextView) contentView.findViewById(R.id.time);
			holder.money = (TextView) contentView.findViewById(R.id.money);
			holder.praise_layout = (LinearLayout) contentView.findViewById(R.id.praise_layout);
			holder.praiseTv = (TextView) contentView.findViewById(R.id.praise_Tv);
			holder.praiseIv = (ImageView) contentView.findViewById(R.id.praise_Iv);
			holder.self_praise = (TextView) contentView.findViewById(R.id.self_praise);
			holder.line = contentView.findViewById(R.id.bottom_line);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Set on every bind because a recycled view may now show another position; the listener
		// captures this position and sends that row's getUid() as the TEACHER_id extra.
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						TeacherDetailInfoActivity.class);
				intent.putExtra("TEACHER_id", mData.get(position).getUid());
				context.startActivity(intent);
				
			}
		});
		// Position 0 always takes the self layout, whatever its rank value.
		if (position != 0) {
			setUpView(holder, position );
		} else {
			setUpSelfView(holder, position );
		}
		return contentView;
	}

	/**
	 * Hides the medal image and the praise views, and shows the top view and selfBottonLine, which
	 * setUpView hides. A rank of 0 hides the number, though "0" is still set as its text. The
	 * avatar loads without the avatar options the other rows use.
	 */
	private void setUpSelfView(ViewHolder holder, int position ) {
		holder.self_praise.setVisibility(View.GONE);
		holder.ranking_Im.setVisibility(View.INVISIBLE);
		if (mData.get(position ).rank == 0) {
			holder.ranking.setVisibility(View.INVISIBLE);

		} else {
			holder.ranking.setVisibility(View.VISIBLE);
		}
		holder.ranking.setText(mData.get(position ).rank + "");
		ImageLoader.getInstance().displayImage(mData.get(position ).avatar, holder.head);
		holder.v.setVisibility(View.VISIBLE);
		holder.selfBottonLine.setVisibility(View.VISIBLE);
		holder.name.setText(mData.get(position ).nickname);
		// total_minutes is shown with "Hours" appended and no space, and account gets a "$"
		// prefix.
		holder.time.setText(mData.get(position ).total_minutes + "Hours");
		holder.money.setText("$" + mData.get(position ).account);
		holder.line.setVisibility(View.GONE);
		holder.praise_layout.setVisibility(View.GONE);
	}

	/**
	 * Caches child views of one item so findViewById runs only when the view is first inflated.
	 */
	class ViewHolder {
		View line;
		View v;
		View selfBottonLine;
		ImageView head;
		TextView name;
		TextView ranking;
		TextView time;
		TextView money;
		LinearLayout praise_layout;
		TextView praiseTv;
		TextView self_praise;
		ImageView praiseIv;
		ImageView ranking_Im;
	}

	/**
	 * Draws a normal row and attaches the praise toggle, which captures both the holder and the
	 * position.
	 */
	private void setUpView(final ViewHolder holder, final int position ) {
		int postion_one =  mData.get(position ).rank;
		// Ranks 1, 2 and 3 get the no_one, no_tow and no_three images in place of the number; any
		// other value, 0 included, is shown as text.
		switch (postion_one) {
		case 1:
			holder.ranking.setVisibility(View.INVISIBLE);
			holder.ranking_Im.setVisibility(View.VISIBLE);
			holder.ranking_Im.setBackgroundResource(R.drawable.no_one);
			break;
		case 2:
			holder.ranking.setVisibility(View.INVISIBLE);
			holder.ranking_Im.setVisibility(View.VISIBLE);
			holder.ranking_Im.setBackgroundResource(R.drawable.no_tow);
			break;
		case 3:
			holder.ranking.setVisibility(View.INVISIBLE);
			holder.ranking_Im.setVisibility(View.VISIBLE);
			holder.ranking_Im.setBackgroundResource(R.drawable.no_three);
			break;

		default:
			holder.ranking_Im.setVisibility(View.INVISIBLE);
			holder.ranking.setVisibility(View.VISIBLE);
			holder.ranking.setText(postion_one + "");
			break;
		}
		ImageLoader.getInstance().displayImage(mData.get(position ).avatar,
				holder.head, FunChatTeacherApplication.getInstance().getOptions_avatar_img());
		holder.name.setText( mData.get(position ).nickname);
		holder.time.setText(mData.get(position ).total_minutes + "Hours");
		holder.money.setText("$" + mData.get(position ).account);
		// Resets views the self row turns on, since this holder may have been recycled from
		// position 0.
		holder.selfBottonLine.setVisibility(View.GONE);
		holder.self_praise.setVisibility(View.GONE);
		holder.line.setVisibility(View.VISIBLE);
		holder.v.setVisibility(View.GONE);
		// Only 0 and 1 are handled; any other is_like value leaves the colour and selection from
		// the previous bind.
		if ( mData.get(position ).is_like == 0) {
			holder.praiseTv.setTextColor(context.getResources().getColor(R.color.black));
			holder.praiseIv.setSelected(false);
		} else if ( mData.get(position ).is_like == 1) {
			holder.praiseTv.setTextColor(context.getResources().getColor(R.color.red));
			holder.praiseIv.setSelected(true);
		}
		holder.praiseTv.setText(mData.get(position ).like_count + "");
		holder.praise_layout.setVisibility(View.VISIBLE);
		// Toggles locally before the request: with like_count 5 and is_like 0, a click gives 6,
		// red text and is_like 1, and a second click returns to 5, black and 0. Both directions
		// send the same PraiseRankTask arguments, and the empty callbacks leave the local change
		// in place whatever the request result.
		holder.praise_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( mData.get(position ).is_like == 0) {
					holder.praiseIv.setSelected(true);
					 mData.get(position ).like_count += 1;
					holder.praiseTv.setText(mData.get(position).
							like_count + "");
					holder.praiseTv.setTextColor(context
							.getResources().getColor(R.color.red));
					 mData.get(position ).is_like = 1;
					new PraiseRankTask(1,
							2,
							2,
							 mData.get(position ).tch_id,
							new ILoadingFinish() {
								@Override
								public void onLoadingSuccess(String title,
										Object obj) {
								}

								@Override
								public void onLoadingFail(String title,
										CError error) {
								}
							}).request();
				} else if (mData.get(position ).is_like == 1) {
					holder.praiseIv.setSelected(false);
					mData.get(position ).like_count -= 1;
					holder.praiseTv.setText(mData.get(position
							).like_count + "");
					holder.praiseTv.setTextColor(context
							.getResources().getColor(R.color.black));
					 mData.get(position ).is_like = 0;
					new PraiseRankTask(1,
							2,
							2,
							 mData.get(position ).tch_id,
							new ILoadingFinish() {
								@Override
								public void onLoadingSuccess(String title,
										Object obj) {
								}

								@Override
								public void onLoadingFail(String title,
										CError error) {
								}
							}).request();
				}

			}
		});

	}
}
