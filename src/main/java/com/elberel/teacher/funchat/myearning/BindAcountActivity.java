/*
 * Screen for binding an email address as the payment account. BtnEnableUtil ties the bind button
 * to the email field. A click checks that the text is not blank and has an email format, then
 * sends it with BindNowTask, with this activity receiving the result. On success the sent address
 * is stored in Prefs and the activity finishes with RESULT_OK. On failure the server's error
 * description is shown and the screen stays open.
 */
package com.elberel.teacher.funchat.myearning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvonor.publicutils.RegexUtil;
import com.welvonor.publicutils.StringUtils;
import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.BindNowTask;
import com.elberel.teacher.funchat.utils.BtnEnableUtil;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.ClearEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 绑定支付账号
 */
@ContentView(R.layout.activity_bind_account)
public class BindAcountActivity extends BaseActivity implements
		ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish {

	
	@ViewInject(R.id.btnBind)
	private Button btnBind;
	
	@ViewInject(R.id.email)
	private ClearEditText etEmail;

	/**
	 * Holds the address captured when the request was sent; it stays null until a valid click.
	 */
	private String mPendingEmail;
	/**
	 * 创建intent
	 */
	public static Intent createIntent(Context context) {
		Intent mIntent = new Intent(context, BindAcountActivity.class);
		return mIntent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Links the button's enabled state to the email field's contents through BtnEnableUtil.
		BtnEnableUtil.setBtnClickableListener(btnBind, etEmail);
		initActionBar();
	}
	
	/**
	 * 测试
	 */
	private void test(){
		etEmail.setText("teacher@mail.example");
	}
	
	/**
	 * 初始化actionbar
	 */
	private void initActionBar(){
		ActionBarViewHelper mActionBarViewHelper = new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.add, R.drawable.back_selector, 0, 0, 0);
		mActionBarViewHelper.show();
	}
	
	/**
	 * 点击绑定按钮
	 */
	@OnClick({R.id.btnBind})
	public void onClickEmailBindBtn(View v){
		if(checkInput()){
			mPendingEmail = etEmail.getText().toString();
			// The activity passes itself both as the context and as the callback that receives
			// success or failure.
			new BindNowTask(this, mPendingEmail, 1, this).request();
		}
	}
	
	/**
	 * 检查输入的参数是否正确
	 */
	private boolean checkInput(){
		// Blank or whitespace-only input gets its own message before the format check runs.
		if(StringUtils.isAllWhiteSpace(etEmail.getText().toString())){
			ToastUtils.show(this, R.string.input_error_notnull);
			return false;
		}
		if(!RegexUtil.isEmail(etEmail.getText().toString())){
			ToastUtils.show(this, R.string.paypal_email_error);
			return false;
		}
		return true;
	}
	
	@Override
	public void onLoadingSuccess(String mTag, Object response) {
		ToastUtils.show(this, getString(R.string.bind_success));
		// The text sent with the request is what gets saved, so edits made while the request was
		// pending are ignored.
		Prefs.getInstance().savePayPal(mPendingEmail);
		// RESULT_OK tells the calling screen that the account was bound.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onLoadingFail(String mTag, CError mCError) {
		// Only shows the error; the entered text is kept so the user can retry.
		ToastUtils.show(this, mCError.getmErrorDes());
	}
	
	@Override
	public void onLeftButtonClick() {
		finish();
	}
	
	@Override
	public void onRightButtonClick() {}
}
