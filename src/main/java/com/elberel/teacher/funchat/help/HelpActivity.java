/*
 * Help menu screen: the annotated layout is inflated for this activity, and each of four rows
 * opens another screen, three of them first logging a numbered event through the application
 * singleton. The activity is also its own action-bar listener, so the back button reaches
 * onLeftButtonClick and closes the screen.
 */
package com.elberel.teacher.funchat.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}
	
	private void initActionBar(){
		// Passing this as the listener routes action-bar taps to onLeftButtonClick and
		// onRightButtonClick below.
		new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.menu_help_text, R.drawable.back_selector, 0, 0, 0).show();
	}
	
	@OnClick(R.id.help_guide)
	public void onClickGuide(View v){
		FunChatTeacherApplication.getInstance().umengEvent("43");
		// Opens the tutor guide page in the shared web view screen, titled with help_tutor_guide.
		startActivity(WebViewActivity.createIntent(this, Server.HTML5_HELP_TUTOR_GUIDE, R.string.help_tutor_guide));
	}
	
	@OnClick(R.id.help_feedback_tv)
	public void onClickFeedback(View v){
		FunChatTeacherApplication.getInstance().umengEvent("44");
		startActivity(new Intent(this, FeedbackActivity.class));
	}
	
	@OnClick(R.id.help_report_tv)
	public void onClickReport(View v){
		FunChatTeacherApplication.getInstance().umengEvent("45");
		startActivity(ReportActivity.createIntent(this));
	}
	
	@OnClick(R.id.help_blocked_list)
	public void onClickBlockedList(View v){
		startActivity(BlockedListActivity.createIntent(this));
	}

	@Override
	public void onLeftButtonClick() {
		this.finish();
	}

	/**
	 * Required by the listener interface; a right-button tap does nothing on this screen.
	 */
	@Override
	public void onRightButtonClick() {
	}
	
}
