/*
 * Screen for replacing the bound email account. It reuses the bind layout and fills the field from
 * the optional "email" intent extra. A click checks that the text is not blank and has an email
 * format, then sends it with BindNowTask. On success the sent address replaces the stored one in
 * Prefs and the activity finishes with RESULT_OK; on failure the error description is shown.
 */
package com.elberel.teacher.funchat.myearning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvonor.publicutils.RegexUtil;
import com.welvonor.publicutils.StringUtils;
import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.BindNowTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shares its layout with BindAcountActivity, so the same email and btnBind ids apply.
 */
@ContentView(R.layout.activity_bind_account)
public class ChangeBindAcountActivity extends BaseActivity implements
		ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish {

	@ViewInject(R.id.email)
	private EditText etEmail;

	/**
	 * Holds the prefilled address, which the click handler overwrites with the text actually sent.
	 */
	private String email;

	/**
	 * 创建intent
	 */
	public static Intent createIntent(Context context, String email) {
		Intent mIntent = new Intent(context, ChangeBindAcountActivity.class);
		// A null email adds no extra, so getIntentData reads null and leaves the field empty.
		if (email != null) {
			mIntent.putExtra("email", email);
		}
		return mIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		getIntentData();
	}

	private void getIntentData() {
		email = getIntent().getStringExtra("email");
		if (email != null) {
			etEmail.setText(email);
		}
	}

	/**
	 * 测试
	 */
	private void test() {
		etEmail.setText("teacher@mail.example");
	}

	/**
	 * 初始化actionbar
	 */
	private void initActionBar() {
		ActionBarViewHelper mActionBarViewHelper = new ActionBarViewHelper(this, getSupportActionBar(), this,
						R.string.change_bind_account,
						R.drawable.back_selector, 0, 0, 0);
		mActionBarViewHelper.show();
	}

	/**
	 * 点击绑定按钮
	 */
	@OnClick({ R.id.btnBind })
	public void onClickEmailBindBtn(View v) {
		if (checkInput()) {
			// The field is overwritten before the request so that onLoadingSuccess saves exactly
			// what was sent.
			email = etEmail.getText().toString();
			new BindNowTask(this, email, 1, this)
					.request();
		}
	}

	/**
	 * 检查输入的参数是否正确
	 */
	private boolean checkInput() {
		// Blank or whitespace-only input is rejected before the format check, with its own
		// message.
		if (StringUtils.isAllWhiteSpace(etEmail.getText().toString())) {
			ToastUtils.show(this, R.string.input_error_notnull);
			return false;
		}
		if (!RegexUtil.isEmail(etEmail.getText().toString())) {
			ToastUtils.show(this, R.string.paypal_email_error);
			return false;
		}
		return true;
	}

	@Override
	public void onLoadingSuccess(String mTag, Object response) {
		ToastUtils.show(this, getString(R.string.change_bind_success));
		// The text sent with the request replaces the stored account.
		Prefs.getInstance().savePayPal(email);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoadingFail(String mTag, CError mCError) {
		// Only shows the error; the field and the stored account are left unchanged.
		ToastUtils.show(this, mCError.getmErrorDes());
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
	}
}
