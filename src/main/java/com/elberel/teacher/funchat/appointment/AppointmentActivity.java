/*
 * Shows a teacher's lesson slots for the coming days as a one-row calendar above a list, with
 * pull-to-refresh, tap-to-retry, cancel and delete dialogs, and links to the schedule screen. The
 * "isExamine" extra read in initData decides the mode: when false, the views are hidden and a
 * fixed message is shown; when true, initViews wires the list and starts the first load.
 * startRefreshData stores the loaded days in mOrderList, builds the calendar through OrderUtils,
 * and fills OrderListAdapter with the day at mPosition. A RESULT_OK from the schedule screen, or a
 * matching broadcast, reruns the same load.
 */
package com.elberel.teacher.funchat.appointment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.uitls.TimeUtil;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.appointment.singleLineCalendar.SingleLineCalendarView;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.chat.BlockHelper;
import com.elberel.teacher.funchat.chat.ChatActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.Appointment;
import com.elberel.teacher.funchat.net.entity.AppointmentInfo;
import com.elberel.teacher.funchat.net.entity.DayAppointment;
import com.elberel.teacher.funchat.net.entity.Notice;
import com.elberel.teacher.funchat.net.task.CancelScheduleTask;
import com.elberel.teacher.funchat.net.task.GetAppointmentsTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.NoDataRefreshView;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_appointment_layout)
public class AppointmentActivity extends BaseActivity
		implements
			ActionBarViewHelper.OnActionBarButtonClick,
			BroadCastReceiverUtil.OnReceiveBroadcast {
	
	private static final String			TAG						= AppointmentActivity.class.getSimpleName();

	/**
	 * Number of days passed to GetAppointmentsTask on every load.
	 */
	public static final int				ORDER_DAYS				= 7;

	/**
	 * Request code for every ScheduleActivity launch; onActivityResult reloads only for this code
	 * combined with RESULT_OK.
	 */
	public static final int				REQUEST_CODE_GO_SCHEDULE_MODEL	= 1000;

	@ViewInject(R.id.singleline_calendar)
	private SingleLineCalendarView		mSinleLinCalendarView;

	@ViewInject(R.id.refresh_lay)
	private SwipeRefreshLayout			mRefreshLayout;

	@ViewInject(R.id.order_list_view)
	private ListView					mAppointmentListView;

	@ViewInject(R.id.order_empty_view)
	private NoDataRefreshView			mNoDataRefreshView;

	@ViewInject(R.id.no_schedule_parent)
	private RelativeLayout				mNoScheduleParent;

	@ViewInject(R.id.no_schedule_title)
	private TextView					mNotesTitle;

	@ViewInject(R.id.schedule_btn)
	private Button						mScheduleBtn;

	@ViewInject(R.id.hide_notes_btn)
	private ImageView					mHideNotesBtn;

	private OrderListAdapter			mAdapter;

	private BroadcastReceiver			mBroadcastReceiver;

	/**
	 * Days from the last successful load, indexed by calendar position; it stays null until a load
	 * succeeds.
	 */
	private List<DayAppointment>		mOrderList;

	/**
	 * When false, initListView never runs, so mAdapter stays null and onReceive ignores
	 * new-appointment broadcasts.
	 */
	private boolean						mIsExamine;

	/**
	 * Selected calendar index into mOrderList; it starts at 0 and is not reset by a reload, so a
	 * refresh shows the same day index again.
	 */
	private int							mPosition;

	private ActionBarViewHelper			mActionBarHelper;

	/**
	 * Notice from the last load; onScheduleParentClick reads its notesdesc and title.
	 */
	private Notice						mNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must come first because initViews branches on mIsExamine, and initActionBar
		// must come before initViews because the non-examine branch hides the helper's right text.
		initData();
		initActionBar();
		initViews();
		initReceivers();

	}

	private void initViews() {
		if (mIsExamine) {
			initListView();

			// 初始化刷新view
			mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					startRefreshData();
				}
			});

			mNoDataRefreshView.setOnRefreshClickListener(new NoDataRefreshView.OnRefreshClickListener() {

				@Override
				public void onRefresh() {
					// 如果刷新成功，则不允许再次刷新
					if (!mNoDataRefreshView.hasDataLoaded()) {
						startRefreshData();
					}
				}
			});

			// Posted so setRefreshing(true) runs once the layout is attached; the spinner then
			// shows during the first load and is stopped by either task callback.
			mRefreshLayout.post(new Runnable() {

				@Override
				public void run() {
					mRefreshLayout.setRefreshing(true);
					startRefreshData();
				}
			});
		} else {
			// Non-examine mode disables swipe refresh and hides the calendar, list and schedule
			// action, leaving a full-screen message with changeNoDataView(true).
			mRefreshLayout.setEnabled(false);
			mActionBarHelper.getTvRight().setVisibility(View.GONE);
			mSinleLinCalendarView.setVisibility(View.GONE);
			mAppointmentListView.setVisibility(View.GONE);
			mNoDataRefreshView.setVisibility(View.VISIBLE);
			changeNoDataView(true);
			mNoDataRefreshView.setNoDataTvText(getString(R.string.unisExamine));
			mNoDataRefreshView.setNoDataImg(R.drawable.ic_network_response_no_data);
		}
	}

	private void initListView() {
		// 初始化OrderListAdapter
		mAdapter = new OrderListAdapter(AppointmentActivity.this);
		mAdapter.setOnRightClickListener(new OrderListAdapter.OnRightBtnClickListener() {

			@Override
			public void OnRightBtnClick(final Appointment appointment) {
				// Both branches end in CancelScheduleTask: open slots go through the delete
				// dialog, and booked ones through the cancel dialog.
				if (appointment.lsn_status == 0) { // status 0:可预约 1:已经被预约
					showDeleteDialog(appointment);
				} else {
					showCancelDialog(appointment);
				}
			}
		});
		mAppointmentListView.setAdapter(mAdapter);
		mAppointmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				//减去headerView的偏移量
				int realPositon = pos - mAppointmentListView.getHeaderViewsCount();
				if (realPositon < 0 || realPositon >= mAppointmentListView.getCount()) {
					return; //如果点击headerView，不处理
				}
				// Only booked rows reach this point, because OrderListAdapter.isEnabled returns
				// false for status 0; the chat opens only when BlockHelper reports that the user
				// is not blocked.
				final Appointment appointment = mAdapter.getItem(realPositon);
				BlockHelper.check(appointment.uid, appointment.u_ucid, appointment.u_from,
						new BlockHelper.IIsBlocked() {

							@Override
							public void onIsBlocked(boolean isBlocked) {
								if (!isBlocked) {
									Intent intent = ChatActivity.createIntent(AppointmentActivity.this, appointment.uid, "", appointment.nickname, appointment.avatar, appointment.ufrom, appointment.u_ucid);
									startActivity(intent);
								}
							}
						});
			}
		});

		mAppointmentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With no child rows there is no first row to measure, so getChildAt(0) below
				// would be null.
				if (listView.getChildCount() == 0) {
					return;
				}

				// 是否滚动到ListView顶部
				if (firstVisibleItem == 0 && listView.getChildAt(0).getTop() == 0) {
					// Swipe refresh is allowed only when the first row sits exactly at the top;
					// for example, with firstVisibleItem 0 but a top of -20px, it stays disabled,
					// so a downward drag scrolls the list instead.
					mRefreshLayout.setEnabled(true);
				} else {
					mRefreshLayout.setEnabled(false);
				}
			}
		});

		mSinleLinCalendarView.setDayChangeCallback(new SingleLineCalendarView.IDayChangeCallback() {

			@Override
			public void onDayChanged(long timestamp, int position) {
				// Kept so a later reload reopens the same day index.
				mPosition = position;
				// The calendar position indexes mOrderList one-to-one, because setDateList
				// received one DateItem per DayAppointment in the same order.
				mAdapter.setData(mOrderList.get(position).lists);
				mAdapter.notifyDataSetChanged();

				if (mOrderList.get(position).lists.isEmpty()) {
					showNoData(true);
				} else {
					unShowNoData();
				}
			}

		});
	}

	private void initReceivers() {
		// In examine mode a new-appointment broadcast reloads the list. onDestroy unregisters this receiver.
		mBroadcastReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(AppointmentActivity.this, new String[]{"com.elberel.teacher.funchat.APPOINTMENT_RECEIVED"}, AppointmentActivity.this);
	}

	private void initData() {
		// Defaults to false when the extra is absent; createIntent is the shown way to set it.
		mIsExamine = getIntent().getBooleanExtra("isExamine", false);
	}

	private void initActionBar() {
		// This activity receives both bar clicks: left finishes the activity, and right opens
		// ScheduleActivity for a result.
		mActionBarHelper = new ActionBarViewHelper(
				AppointmentActivity.this,
				getSupportActionBar(),
				AppointmentActivity.this,
				R.string.menu_appointment_text,
				R.drawable.back_selector,
				0,
				0,
				R.string.title_schedule_text);
		mActionBarHelper.show();
	}

	/**
	 * One load path serves the first load, swipe, retry tap, schedule result and broadcast; both
	 * callbacks stop the spinner.
	 */
	public void startRefreshData() {
		new GetAppointmentsTask(new ILoadingFinish() {

			@Override
			public void onLoadingSuccess(String tag, Object targetObj) {
				AppointmentInfo appointmentInfo = (AppointmentInfo) targetObj;
				mRefreshLayout.setRefreshing(false);
				mNotice = appointmentInfo.notice;
				// When have_lesson is 0, the method shows the advice message, schedule button and
				// notice banner, hides the calendar, list and right action, and returns before
				// mOrderList is touched; changeNoDataView(false) wraps the message so the banner
				// and button stay visible.
				if (appointmentInfo.have_lesson == 0) {
					mSinleLinCalendarView.setVisibility(View.GONE);
					mAppointmentListView.setVisibility(View.GONE);
					mNoDataRefreshView.setVisibility(View.VISIBLE);
					mNoDataRefreshView.setNoDataTvText(getString(R.string.no_appointment_advice));
					mNoDataRefreshView.setNoDataImg(R.drawable.no_course);
					changeNoDataView(false);
					mActionBarHelper.getTvRight().setVisibility(View.GONE);
					mScheduleBtn.setVisibility(View.VISIBLE);
					mNoScheduleParent.setVisibility(View.VISIBLE);
					mNotesTitle.setText(appointmentInfo.notice.title);
					return;
				} else {
					mNoScheduleParent.setVisibility(View.GONE);
					mAppointmentListView.setVisibility(View.VISIBLE);
					mScheduleBtn.setVisibility(View.GONE);
					mActionBarHelper.getTvRight().setVisibility(View.VISIBLE);
					changeNoDataView(true);
				}
				
				// Replaces all days; mPosition is reused as the index into this new list.
				mOrderList = appointmentInfo.total_lists;
				// 标记刷新成功
				mNoDataRefreshView.setDataHasLoaded(true);
				unShowNoData();

				// setDateList for mSingleLineCalendarView
				mSinleLinCalendarView.setDateList(OrderUtils.DayAppointmentsToDateItems(mOrderList));
				// setting Data for listView
				if (mOrderList.get(mPosition).lists.isEmpty()) {
					showNoData(true);
				}
				// The adapter is filled in a posted runnable, so it runs after this callback
				// returns and reads mOrderList and mPosition at that later moment.
				FunChatTeacherApplication.getInstance().getHandler().post(new Runnable() {

					@Override
					public void run() {
						mAdapter.setData(mOrderList.get(mPosition).lists);
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onLoadingFail(String tag, CError error) {
				// Failure clears the loaded flag so a retry tap works again, then shows a
				// full-screen network error with the calendar hidden; the adapter keeps its
				// earlier rows.
				mRefreshLayout.setRefreshing(false);
				//标记刷新不成功
				mNoDataRefreshView.setDataHasLoaded(false);
				changeNoDataView(true);
				showNoData(false);
			}
		},
				ORDER_DAYS,
				mActivity).request(false);
	}

	/**
	 * Builds the launch intent carrying the "isExamine" flag read in initData.
	 */
	public static Intent createIntent(Context context, boolean isExamine) {
		Intent intent = new Intent(context, AppointmentActivity.class);
		intent.putExtra("isExamine", isExamine);
		return intent;
	}
	
	/**
	 * With fullScreen true, the message fills the parent on white and covers the list; with false,
	 * it wraps its content on the main_back color so nearby views stay visible. setLayoutParams
	 * applies the changed height.
	 */
	private void changeNoDataView(boolean fullScreen) {
		RelativeLayout.LayoutParams mNoDataParams = (RelativeLayout.LayoutParams) mNoDataRefreshView.getLayoutParams();
		
		if (fullScreen) {
			mNoDataParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			mNoDataRefreshView.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			mNoDataParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			mNoDataRefreshView.setBackgroundColor(getResources().getColor(R.color.main_back));
		}
		
		mNoDataRefreshView.setLayoutParams(mNoDataParams);
	}

	/**
	 * For a booked slot, confirming sends CancelScheduleTask with 1 and, on success, removes the
	 * row from the adapter and toasts; the dialog text embeds the lesson's formatted begin time.
	 */
	private void showCancelDialog(final Appointment appointment) {
		SimpleDialog mCancelDialog = new SimpleDialog(AppointmentActivity.this,
				new SimpleDialog.onButtonClick() {

					@Override
					public void onNegBtnClick() {

					}

					@Override
					public void onPosBtnClick() {
						new CancelScheduleTask(appointment.id, appointment.uid, 1, new ILoadingFinish() {
							@Override
							public void onLoadingSuccess(String tag, final Object targetObj) {
								AppLog.d(TAG, "CancelScheduleTask success");
								mAdapter.remove(appointment);
								mAdapter.notifyDataSetChanged();
								ToastUtils.show(FunChatTeacherApplication.getInstance().getContext(), R.string.cancel_appointment_success);
							}

							@Override
							public void onLoadingFail(String tag, CError error) {
								AppLog.d(TAG, "CancelScheduleTask fail");
								ToastUtils.show(FunChatTeacherApplication.getInstance().getContext(), R.string.cancel_appointment_failed);
							}
						}).request();
					}
				},
				getString(R.string.sure_to_cancel_order,
						TimeUtil.fomatTimeEN(
								appointment.lsn_begin_time,
								true,
								true)),
				getString(R.string.confirm),
				getString(R.string.cancel));
		mCancelDialog.show();
	}

	/**
	 * For an open slot, this matches showCancelDialog except that it passes 2 to
	 * CancelScheduleTask and uses the delete strings.
	 */
	private void showDeleteDialog(final Appointment appointment) {
		SimpleDialog mCancelDialog = new SimpleDialog(AppointmentActivity.this,
				new SimpleDialog.onButtonClick() {

					@Override
					public void onNegBtnClick() {

					}

					@Override
					public void onPosBtnClick() {
						new CancelScheduleTask(appointment.id, appointment.uid, 2, new ILoadingFinish() {
							@Override
							public void onLoadingSuccess(String tag, final Object targetObj) {
								AppLog.d(TAG, "CancelScheduleTask success");
								mAdapter.remove(appointment);
								mAdapter.notifyDataSetChanged();
								ToastUtils.show(FunChatTeacherApplication.getInstance().getContext(), R.string.delete_appointment_success);
							}

							@Override
							public void onLoadingFail(String tag, CError error) {
								AppLog.d(TAG, "CancelScheduleTask fail");
								ToastUtils.show(FunChatTeacherApplication.getInstance().getContext(), R.string.delete_appointment_failed);
							}
						}).request();
					}
				},
				getString(R.string.sure_to_delete_order,
						TimeUtil.fomatTimeEN(
								appointment.lsn_begin_time,
								true,
								true)),
				getString(R.string.confirm),
				getString(R.string.cancel));
		mCancelDialog.show();
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		// Same launch as the schedule button; a RESULT_OK return reloads the data.
		startActivityForResult(ScheduleActivity.createIntent(AppointmentActivity.this, false), REQUEST_CODE_GO_SCHEDULE_MODEL);
	}

	/**
	 * With showCalendar true, the empty-day message is shown and the calendar is left as it is so
	 * another day can be picked; with false, the network error is shown and the calendar is
	 * hidden.
	 */
	private void showNoData(final boolean showCalendar) {
		if (showCalendar) {
			mNoDataRefreshView.setNoDataTvText(getString(R.string.no_available_hours));
			mNoDataRefreshView.setNoDataImg(R.drawable.no_course);
		} else {
			mSinleLinCalendarView.setVisibility(View.GONE);
			mNoDataRefreshView.setNoDataTvText(getString(R.string.network_error));
			mNoDataRefreshView.setNoDataImg(R.drawable.ic_network_response_no_data);
		}
		mNoDataRefreshView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only hides the message; the list's visibility is left as it was.
	 */
	private void unShowNoData() {
		mSinleLinCalendarView.setVisibility(View.VISIBLE);
		mNoDataRefreshView.setVisibility(View.GONE);
	}

	@OnClick(R.id.schedule_btn)
	public void onScheduleClick(View view) {
		startActivityForResult(ScheduleActivity.createIntent(AppointmentActivity.this, false), REQUEST_CODE_GO_SCHEDULE_MODEL);
	}

	@OnClick(R.id.no_schedule_parent)
	public void onScheduleParentClick(View view) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// Opens WebViewActivity with the notice's notesdesc as the url and its title as the page
		// title.
		intent.putExtra("url", mNotice.notesdesc);
		intent.putExtra("title", mNotice.title);
		startActivity(intent);
	}
	
	@OnClick(R.id.hide_notes_btn)
	public void onHideNotesClick(View view) {
		// The banner stays hidden until a later load with have_lesson 0 shows it again.
		mNoScheduleParent.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (REQUEST_CODE_GO_SCHEDULE_MODEL == requestCode) {
				// Posted for the same reason as the first load in initViews, so the spinner shows
				// while reloading.
				mRefreshLayout.post(new Runnable() {

					@Override
					public void run() {
						mRefreshLayout.setRefreshing(true);
						startRefreshData();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initReceivers.
		BroadCastReceiverUtil.unRegisterBroadcastReceiver(mActivity, mBroadcastReceiver);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Only examine mode reloads, since the list is never set up otherwise.
		if (mIsExamine && action.equals("com.elberel.teacher.funchat.APPOINTMENT_RECEIVED")) {
			startRefreshData();
		}
	}
}
