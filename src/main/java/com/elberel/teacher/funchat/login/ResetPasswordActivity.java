/*
 * Password-reset screen: it prefills the saved login account, checks that the field holds an
 * email, and sends it through ResetPwdTask. The task reports back to this activity, which finishes
 * on success and shows the server's error text on failure.
 */
package com.elberel.teacher.funchat.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvonor.publicutils.RegexUtil;
import com.welvonor.publicutils.StringUtils;
import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.ResetPwdTask;
import com.elberel.teacher.funchat.utils.BtnEnableUtil;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_resetpwd)
public class ResetPasswordActivity extends BaseActivity implements
		ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish {

	@ViewInject(R.id.email)
	private EditText etEmail;

	@ViewInject(R.id.completion)
	private Button btnCompletion;

	public static Intent createIntent(Context context) {
		return new Intent(context, ResetPasswordActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BtnEnableUtil.setBtnClickableListener(btnCompletion, etEmail);
		etEmail.setText(Prefs.getInstance().getLoginAccount());
		// Puts the cursor after the prefilled account.
		etEmail.setSelection(etEmail.getText().toString().length());
		initActionBar();
	}

	private void initActionBar() {
		new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.reset_password,
				R.drawable.back_selector, 0, 0, 0).show();
	}

	/**
	 * No waiting dialog is used on this screen, so a rejection only shows a toast.
	 */
	private boolean checkInput() {
		if (StringUtils.isAllWhiteSpace(etEmail.getText().toString())) {
			ToastUtils.show(this, R.string.sign_input_error);
			return false;
		}
		if (!RegexUtil.isEmail(etEmail.getText().toString())) {
			ToastUtils.show(this, R.string.email_input_error);
			return false;
		}
		return true;
	}

	@OnClick(R.id.completion)
	public void onClickLoginBtn(View view) {
		if (checkInput()) {
			// The result arrives in onLoadingSuccess or onLoadingFail below.
			new ResetPwdTask(this, etEmail.getText().toString(), this).request();
		}
	}

	private void test() {
		etEmail.setText("tester@mail.example");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	public void onLoadingSuccess(String TAG, Object object) {
		ToastUtils.show(this, R.string.reset_success);
		// The screen closes only after the server accepts the reset.
		this.finish();
	}

	@Override
	public void onLoadingFail(String TAG, CError cerror) {
		// On failure the screen stays open with the email still entered, so the user can retry.
		ToastUtils.show(this, cerror.getmErrorDes());
	}

}
