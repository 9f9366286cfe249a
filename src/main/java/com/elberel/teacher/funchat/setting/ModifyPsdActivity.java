/*
 * Lets a logged-in user change their password. The old and new fields start masked, and an eye
 * icon toggles only the new field between masked and plain text. The confirm button checks the new
 * password, hashes both passwords with Utils.MD5 and sends them with the saved login account
 * through ModifyPsdTask. On success it shows a toast and closes; on failure it shows the server's
 * error text and stays open so the user can try again.
 */
package com.elberel.teacher.funchat.setting;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.ModifyPsdTask;
import com.elberel.teacher.funchat.utils.BtnEnableUtil;
import com.elberel.teacher.funchat.utils.PasswordUtils;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.Utils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.ClearEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_modify_psd)
public class ModifyPsdActivity extends BaseActivity implements View.OnClickListener,ActionBarViewHelper.OnActionBarButtonClick {

	@ViewInject(R.id.modify_password_old_ce)
	private ClearEditText mCetPasswordOld;
	@ViewInject(R.id.modify_password_new)
	private EditText mEtPasswordNew;

	@ViewInject(R.id.modify_password_confirm_btn)
	private Button mBtnConfirm;

	@ViewInject(R.id.pwd_show)
	private ImageView mIvShowPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setTitleBar();
	}
	
	
	private void setTitleBar(){
		
			new ActionBarViewHelper(this, this.getSupportActionBar(), this, R.string.settings_item_msg_change_password, R.drawable.back_selector, 0, 0, 0).show();
		}


	private void initView() {
		mCetPasswordOld.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		mEtPasswordNew.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		BtnEnableUtil.setBtnClickableListener(mBtnConfirm, mCetPasswordOld,
				mEtPasswordNew);
	}

	@OnClick(R.id.modify_password_confirm_btn)
	@Override
	public void onClick(View v) {

		String mTxtNewPassword = mEtPasswordNew.getText().toString();
		// Only the new password is checked here; if PasswordUtils rejects it, nothing is sent. The
		// old password goes to the server without a local check.
		if (!PasswordUtils.checkPassword(this, mTxtNewPassword)) {
			return;
		}
		// Both passwords are hashed before sending, so the request carries neither one as typed.
		String mTxtOldPassword = Utils.MD5(mCetPasswordOld.getText().toString());
		String newPassword = Utils.MD5(mTxtNewPassword);
		String mAccount = Prefs.getInstance().getLoginAccount();
		requestModifyPsd(mAccount, mTxtOldPassword, newPassword);

	}

	@OnClick(R.id.pwd_show)
	public void onClickShowPwdBtn(View view) {
		ImageView mImageView = (ImageView) view;

		// The view's tag records the current mode. With "0" the new password is visible, so the
		// next tap masks it and stores "1"; any other tag, including none, unmasks it and stores
		// "0". The old-password field stays masked either way.
		String mTagStateString = (String) view.getTag();

		if ("0".equals(mTagStateString)) {
			mEtPasswordNew.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			mImageView.setImageResource(R.drawable.icon_hidepassword);
			view.setTag("1");
		} else {

			mEtPasswordNew
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());

			mImageView.setImageResource(R.drawable.icon_showpassword);
			view.setTag("0");
		}

	}

	/**
	 * The ILoadingFinish callbacks ignore requestId, since this activity sends only this one
	 * request.
	 */
	void requestModifyPsd(String account, String oldPsd, String newPsd) {

		new ModifyPsdTask(account, oldPsd, newPsd, new ILoadingFinish() {

			@Override
			public void onLoadingSuccess(String requestId, Object data) {
				ToastUtils.show(ModifyPsdActivity.this, getString(R.string.kModifyPswSuccess));
				finish();
			}

			@Override
			public void onLoadingFail(String requestId, CError error) {
				ToastUtils.show(ModifyPsdActivity.this,error.getmErrorDes() );
			}
		}, this).request();

	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		
	}


}
