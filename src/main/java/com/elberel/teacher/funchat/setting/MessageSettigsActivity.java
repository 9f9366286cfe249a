/*
 * Lets the user toggle message sound, vibration and a do-not-disturb mode, and pick the begin and
 * end times of the quiet period, saving every change straight to Prefs. onCreate loads the saved
 * values into fields first, then builds the action bar, then binds the views, so setupView can set
 * the switches and labels from those fields. Switch flips go to onCheckedChanged and taps on the
 * two time rows go to SettingsOnClickListener. Each time row opens a freshly built picker dialog
 * whose callback writes the chosen time to both the field and Prefs.
 */
package com.elberel.teacher.funchat.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.BugTagsLog;
import com.elberel.teacher.funchat.base.view.switchbutton.SBConfiguration;
import com.elberel.teacher.funchat.base.view.switchbutton.SwitchButton;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.CustomDialogHelper;
import com.elberel.teacher.funchat.views.SelectTimeViewHelper;

public class MessageSettigsActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, ActionBarViewHelper.OnActionBarButtonClick {
	private static final String TAG = "MessageSettigsActivity";

	private SwitchButton mVoiceSwitchButton;
	private SwitchButton mShockSwitchButton;
	private SwitchButton mNoDisturbModeSwitchButton;
	private RelativeLayout mNoDisturbModeTimeLay;
	private RelativeLayout mBeginTimeLay;
	private RelativeLayout mEndTimeLay;
	private TextView mBeginTimeTextView;
	private TextView mEndTimeTextView;

	/**
	 * Each dialog field holds the most recent picker for its end of the period; it is replaced
	 * every time its row is tapped.
	 */
	private CustomDialogHelper mSelectBeginTimeDialog;
	private CustomDialogHelper mSelectEndTimeDialog;

	private boolean isMsgVoiceOpen;
	private boolean isMsgShockOpen;
	private boolean isNoDisturbModeOpen;

	/**
	 * Times are kept as the text shown on screen, in the form hour:minute unit, e.g. hour "10",
	 * minute "30" and unit "AM" become "10:30 AM"; the same string is saved to Prefs and handed
	 * back to the picker.
	 */
	private String mBeginTime;
	private String mEndTime;

	private SettingsOnClickListener mSettingsOnClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_settings);
		// init must run before setupView, because setupView reads the fields loaded here and
		// attaches mSettingsOnClickListener, which would still be null otherwise.
		init();
		setTitleBar();
		setupView();
	}

	private void initDataFromLocal() {
		isMsgVoiceOpen = Prefs.getInstance().isMsgVoiceOpen();
		isMsgShockOpen = Prefs.getInstance().isMsgShockOpen();
		isNoDisturbModeOpen = Prefs.getInstance().isNoDisturbModeOpen();
		mBeginTime = Prefs.getInstance().getNoDistrubBeginTime();
		mEndTime = Prefs.getInstance().getNoDistrubEndTime();

		BugTagsLog.d(TAG, "initDataFromLocal,isMsgVoiceOpen:" + isMsgVoiceOpen);
		BugTagsLog.d(TAG, "initDataFromLocal,isMsgShockOpen:" + isMsgShockOpen);
		BugTagsLog.d(TAG, "initDataFromLocal,isNoDisturbModeOpen:"
				+ isNoDisturbModeOpen);
		BugTagsLog.d(TAG, "initDataFromLocal,mBeginTime:" + mBeginTime);
		BugTagsLog.d(TAG, "initDataFromLocal,mEndTime:" + mEndTime);
	}

	private void init() {
		initDataFromLocal();
		mSettingsOnClickListener = new SettingsOnClickListener();
	}

	private void setTitleBar() {

		new ActionBarViewHelper(this, this.getSupportActionBar(), this,
				R.string.msg_settings_title, R.drawable.back_selector, 0, 0, 0)
				.show();
	}

	private void setupView() {
		mVoiceSwitchButton = (SwitchButton) findViewById(R.id.settings_voice_switch_btn);
		mShockSwitchButton = (SwitchButton) findViewById(R.id.settings_shock_switch_btn);
		mNoDisturbModeSwitchButton = (SwitchButton) findViewById(R.id.settings_disturb_switch_btn);
		mNoDisturbModeTimeLay = (RelativeLayout) findViewById(R.id.settings_disturb_time_lay);
		mBeginTimeTextView = (TextView) findViewById(R.id.settings_time_begin);
		mEndTimeTextView = (TextView) findViewById(R.id.settings_time_end);
		mBeginTimeLay = (RelativeLayout) findViewById(R.id.settings_disturb_begin_time_lay);
		mEndTimeLay = (RelativeLayout) findViewById(R.id.settings_disturb_end_time_lay);
		mBeginTimeLay.setOnClickListener(mSettingsOnClickListener);
		mEndTimeLay.setOnClickListener(mSettingsOnClickListener);
		SBConfiguration config = SBConfiguration.getDefault(getResources()
				.getDisplayMetrics().density);
		config.setOnColor(getResources().getColor(R.color.btn_bg_blue));
		mVoiceSwitchButton.setConfiguration(config);
		mShockSwitchButton.setConfiguration(config);
		mNoDisturbModeSwitchButton.setConfiguration(config);
		// The switches are set before their listeners are attached, so restoring the saved state
		// does not call onCheckedChanged and write the same values back to Prefs.
		mVoiceSwitchButton.setChecked(isMsgVoiceOpen);
		mShockSwitchButton.setChecked(isMsgShockOpen);
		mNoDisturbModeSwitchButton.setChecked(isNoDisturbModeOpen);
		mVoiceSwitchButton.setOnCheckedChangeListener(this);
		mShockSwitchButton.setOnCheckedChangeListener(this);
		mNoDisturbModeSwitchButton.setOnCheckedChangeListener(this);
		// The time rows are shown only while do-not-disturb is on, and the labels start from the
		// loaded times.
		showNoDisturbModeTimeLay();
		showTime();
	}

	private void showNoDisturbModeTimeLay() {
		if (isNoDisturbModeOpen) {
			mNoDisturbModeTimeLay.setVisibility(View.VISIBLE);
		} else {
			mNoDisturbModeTimeLay.setVisibility(View.GONE);
		}
	}

	private void showTime() {
		mBeginTimeTextView.setText(mBeginTime);
		mEndTimeTextView.setText(mEndTime);
	}

	private void showSelectBeginTimeDialog() {
		initBeginTimeSelectDialog();
		mSelectBeginTimeDialog.show();
	}

	private void showSelectEndTimeDialog() {
		initEndTimeSelectDialog();
		mSelectEndTimeDialog.show();
	}

	/**
	 * Any earlier dialog is dismissed before a new one replaces it, so repeated taps don't leave
	 * two pickers on screen. The picker starts at the values that Prefs.getHour, getMinute and
	 * getUnit return for the current begin time.
	 */
	private void initBeginTimeSelectDialog() {
		if (mSelectBeginTimeDialog != null) {
			mSelectBeginTimeDialog.dismiss();
		}
		SelectTimeViewHelper selectTimeViewHelper = new SelectTimeViewHelper(
				this, new SelectTimeViewHelper.OnTimeSelectListener() {
					@Override
					public void onTimeSelected(String hour, String minute,
							String unit) {
						// The callback reads mSelectBeginTimeDialog when the user picks a time,
						// and by then the field holds the dialog built in this same call.
						mSelectBeginTimeDialog.dismiss();
						BugTagsLog.d(TAG, "onTimeSelected,hour:" + hour
								+ ",minute:" + minute + ",unit:" + unit);
						mBeginTime = hour + ":" + minute + " " + unit;
						Prefs.getInstance().setNoDisturbBeginTime(mBeginTime);
						showTime();
					}
				}, Prefs.getHour(mBeginTime), Prefs.getMinute(mBeginTime),
				Prefs.getUnit(mBeginTime));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mSelectBeginTimeDialog = new CustomDialogHelper(this,
				R.style.MyDialogStyle);
		mSelectBeginTimeDialog.setContentView(selectTimeViewHelper.getView(),
				params);

	}

	/**
	 * Mirrors initBeginTimeSelectDialog for the end time, saving through setNoDisturbEndTime
	 * instead.
	 */
	private void initEndTimeSelectDialog() {
		if (mSelectEndTimeDialog != null) {
			mSelectEndTimeDialog.dismiss();
		}
		SelectTimeViewHelper selectTimeViewHelper = new SelectTimeViewHelper(
				this, new SelectTimeViewHelper.OnTimeSelectListener() {
					@Override
					public void onTimeSelected(String hour, String minute,
							String unit) {
						mSelectEndTimeDialog.dismiss();
						BugTagsLog.d(TAG, "onTimeSelected,hour:" + hour
								+ ",minute:" + minute + ",unit:" + unit);
						mEndTime = hour + ":" + minute + " " + unit;
						Prefs.getInstance().setNoDisturbEndTime(mEndTime);
						showTime();
					}
				}, Prefs.getHour(mEndTime), Prefs.getMinute(mEndTime),
				Prefs.getUnit(mEndTime));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mSelectEndTimeDialog = new CustomDialogHelper(this,
				R.style.MyDialogStyle);
		mSelectEndTimeDialog.setContentView(selectTimeViewHelper.getView(),
				params);
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}

	/**
	 * One listener serves all three switches and tells them apart by view id. Each branch updates
	 * its cached flag and saves it at once, and only the do-not-disturb branch also shows or hides
	 * the time rows. Other ids are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.settings_disturb_switch_btn:
			isNoDisturbModeOpen = isChecked;
			Prefs.getInstance().saveNoDisturbModeOpen(isNoDisturbModeOpen);
			showNoDisturbModeTimeLay();
			break;
		case R.id.settings_shock_switch_btn:
			isMsgShockOpen = isChecked;
			Prefs.getInstance().saveMsgShockOpen(isMsgShockOpen);
			break;
		case R.id.settings_voice_switch_btn:
			isMsgVoiceOpen = isChecked;
			Prefs.getInstance().saveMsgVoiceOpen(isMsgVoiceOpen);
			break;

		default:
			break;
		}

	}

	/**
	 * Click handler shared by the begin and end time rows; each row opens its own picker dialog.
	 */
	private class SettingsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.settings_disturb_begin_time_lay:
				showSelectBeginTimeDialog();
				break;
			case R.id.settings_disturb_end_time_lay:
				showSelectEndTimeDialog();
				break;
			case R.id.base_left_iv:
				finish();
				break;
			default:
				break;
			}

		}

	}
}
