/*
 * Settings hub that sends taps to the password, about and message-settings screens, opens the
 * app's store page for rating, and logs the user out after a confirm dialog. Logout clears local
 * session state and closes the screen with RESULT_OK. The server logout request runs on its own
 * and reports back through this activity's onLoadingSuccess and onLoadingFail.
 */
package com.elberel.teacher.funchat.setting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.justtalk.init.CyvabexLoginControl;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.LogoutTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.SimpleDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener,ILoadingFinish,ActionBarViewHelper.OnActionBarButtonClick {

	private TextView mModifyPsdTv;
	private TextView mAboutTv;
	private TextView mGoodCommentTv;
	private Button mLogoutBtn;
	private TextView mMsgSettingsTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initActionBar();
		initView();
	}

	
	private void initActionBar(){
		
			new ActionBarViewHelper(this, this.getSupportActionBar(), this,R.string.settings_title , R.drawable.back_selector, 0, 0, 0).show();
		}
	private void initView() {
		mModifyPsdTv = (TextView) findViewById(R.id.settings_modify_psd);
		mAboutTv = (TextView) findViewById(R.id.settings_about);
		mGoodCommentTv = (TextView) findViewById(R.id.settings_good_comment);
		mLogoutBtn = (Button) findViewById(R.id.settings_logout);
		
		mModifyPsdTv.setOnClickListener(this);
		mAboutTv.setOnClickListener(this);
		mGoodCommentTv.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		
		mMsgSettingsTv = (TextView) findViewById(R.id.settings_msg_notice);
		mMsgSettingsTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Views are matched by identity against the fields set in initView. Taps on the password,
		// about and logout rows also call umengEvent with a fixed code before acting.
		if (v == mModifyPsdTv) {
			FunChatTeacherApplication.getInstance().umengEvent("46");
			startActivity(new Intent(this, ModifyPsdActivity.class));
		}else if( v == mAboutTv) 
		{
			FunChatTeacherApplication.getInstance().umengEvent("47");
			startActivity(AboutUsActivity.createIntent(this));
		}else if (v == mGoodCommentTv) 
		{
			try {
				// The market: URI with this package name asks an installed store app to show this
				// app's own page; FLAG_ACTIVITY_NEW_TASK starts it in a separate task.
				Uri uri = Uri.parse("market://details?id="+ getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				ToastUtils.show(SettingActivity.this,"Couldn't launch the market !");
			}
		} else if (v == mLogoutBtn) 
		{
			FunChatTeacherApplication.getInstance().umengEvent("48");
			// Logout runs only when the positive button is pressed; the negative button does
			// nothing here.
			new SimpleDialog(this, new SimpleDialog.onButtonClick() {
				
				@Override
				public void onPosBtnClick() {
					logout();
				}
				
				@Override
				public void onNegBtnClick() {
					
				}
			}, getString(R.string.sure_to_exit),getString(R.string.confirm),getString(R.string.cancel)).show();
			
			
		}
		else if (v == mMsgSettingsTv)
		{
			goToMessageSettingsActivity();
		}
		
	}

	private void goToMessageSettingsActivity() {
		startActivity(new Intent(this,MessageSettigsActivity.class));
	}
	private void logout() {
		
		// Cancels only a notification that was posted with an id equal to R.drawable.ic_launcher.
		cancelNotify(R.drawable.ic_launcher);
		CyvabexLoginControl.getInstance().logout();
		LogoutTask exitTask = new LogoutTask(this);
		
		// request() is not awaited: the token and session flags below are cleared and the screen
		// finishes right away, whatever the server answers.
		exitTask.request();
		Prefs.getInstance().saveAccessToken("");
		FunChatTeacherApplication.getInstance().stopJustTalkServer();
		Prefs.getInstance().setOnline(false);
		Prefs.getInstance().saveIsJPushInfoSuccess(false);
		Prefs.getInstance().setForceLogouted(false);
		// RESULT_OK lets a caller that started this screen for a result react to the logout.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void cancelNotify(int id) {
		NotificationManager nm;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}



	@Override
	public void onLoadingSuccess(String requestId, Object data) {
	  // Only the logout request produces a success toast and other request ids are ignored, while
	  // onLoadingFail shows the error text for any request.
	  if("LogoutTask".equals(requestId))
	  {
		  ToastUtils.show(this, R.string.logout_success);
	  }
		
	}


	@Override
	public void onLoadingFail(String requestId, CError error) {

		ToastUtils.show(this,error.getmErrorDes() );
		
	}
	
	@Override
	public void onLeftButtonClick() {
		finish();
	}


	@Override
	public void onRightButtonClick() {
		
	}
	

}
