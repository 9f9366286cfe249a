/*
 * Binds a phone-verified account in two steps: request a code for a phone number, then submit the
 * code with that number. A successful code request starts a 60 second countdown on the get-code
 * button. A background thread drives it by sending one message per second to a Handler on the main
 * thread. The thread field and mThreadWhile are the state shared between the two threads, and
 * clearing them ends the loop at its next wake. A successful confirm also stops the countdown and
 * closes the screen.
 */
package com.elberel.teacher.funchat.myearning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.BindAliPayConfirmTask;
import com.elberel.teacher.funchat.net.task.GetCodeTask;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.ClearEditText;

/**
 * 绑定支付宝账号
 */
public class BindAliPayActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick, View.OnClickListener {

	/**
	 * mPhoto is the phone number field and mCode the verification code field, bound in initView to
	 * the layout ids username and password.
	 */
	private ClearEditText mPhoto, mCode;
	private Button mGetCode, mConfirm;
	private Context mContext;
	private Thread thread;
	/**
	 * Seconds left on the countdown; setTime resets it to 60 and the countdown thread decrements
	 * it.
	 */
	private int mTime = 60;
	/**
	 * Loop condition for the countdown thread; setting it false stops the loop the next time the
	 * thread wakes.
	 */
	private boolean mThreadWhile = true;
	
	/**
	 * 创建intent
	 */
	public static Intent createIntent(Context context) {
		Intent mIntent = new Intent(context, BindAliPayActivity.class);
		return mIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_ali_pay);
		mContext = this;
		initTitle();
		initView();
	}

	/**
	 * 初始化actionbar
	 */
	private void initTitle() {
		ActionBarViewHelper mActionBarViewHelper = new ActionBarViewHelper(
				this, getSupportActionBar(), this, "VERIFY ALIPAY",
				R.drawable.back_selector, 0, 0, 0);
		mActionBarViewHelper.show();
	}

	private void initView() {
		mPhoto = (ClearEditText) findViewById(R.id.username);
		mCode = (ClearEditText) findViewById(R.id.password);
		mGetCode = (Button) findViewById(R.id.getCode);
		mConfirm = (Button) findViewById(R.id.confirm);
		mGetCode.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mPhoto.setInputType(InputType.TYPE_CLASS_PHONE);
		// Both fields open the phone keypad, since both take digits.
		mCode.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.getCode:
			getCode();
			break;
		case R.id.confirm:
			confirm();
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onRightButtonClick() {
		
	}

	private void getCode() {
		// Trimming makes whitespace-only input count as empty.
		String mPhotoTxt = mPhoto.getText().toString().trim();
		if (mPhotoTxt == null || mPhotoTxt.isEmpty()) {
			ToastUtils.show(this, "Please enter valid cellphone number");
		} else {
			showWaittingDialog();
			new GetCodeTask(mPhotoTxt, new ILoadingFinish() {

				@Override
				public void onLoadingSuccess(String mTag, Object response) {
					cancelWaittingDialog();
					// The countdown starts only after the server accepts the code request.
					setTime();
				}

				@Override
				public void onLoadingFail(String mTag, CError mCError) {
					cancelWaittingDialog();
					ToastUtils.show(mContext, mCError.getmErrorDes());
				}
			}).request();
		}
	}

	private void confirm() {
		String mCodeText = mCode.getText().toString().trim();
		String mPhotoText = mPhoto.getText().toString().trim();
		if (mCodeText == null || mCodeText.isEmpty()) {
			ToastUtils.show(this, "Please enter verification code first please");
		} else {
			if (mPhotoText == null || mPhotoText.isEmpty()) {
				ToastUtils.show(this, "Please enter valid cellphone number");
			} else {
				showWaittingDialog();
				new BindAliPayConfirmTask(2, mCodeText, mPhotoText, new ILoadingFinish() {

					@Override
					public void onLoadingSuccess(String mTag, Object response) {
						cancelWaittingDialog();
						ToastUtils.show(mContext, "bind successfully");
						// Stops any countdown still running and restores the button text before
						// finishing.
						if (thread != null) {
							mThreadWhile = false;
							thread = null;
						}
						mGetCode.setText("Get verification code");
						finish();
					}

					@Override
					public void onLoadingFail(String mTag, CError mCError) {
						cancelWaittingDialog();
						ToastUtils.show(mContext, mCError.getmErrorDes());
					}
				}).request();
			}
		}
	}

	/**
	 * Built during field setup on the main thread, so messages run on the UI thread, where the
	 * button text can be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int i = msg.what;
			// msg.what carries the seconds left; a negative value marks the end and resets the
			// button.
			if (i >= 0) {
				mGetCode.setText("Get verification code（" + i + "s）");
			} else {
				if (thread != null) {
					mThreadWhile = false;
					thread = null;
				}
				mGetCode.setText("Get verification code");
			}
		}
	};

	private void setTime() {
		// Stops a second countdown thread from starting while one runs, although a repeated tap
		// still sends another code request.
		if (thread != null) {
			return;
		}
		mTime = 60;
		mThreadWhile = true;
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (mThreadWhile) {
					try {
						Thread.sleep(1000);
						Message message = handler.obtainMessage();
						// Post-decrement sends the value before lowering it: messages go 60, 59
						// and so on down to 0, then -1 about 62 seconds after the start.
						int left = mTime--;
						message.what = left;
						handler.sendMessage(message);
						// The loop ends after the -1 message even while mThreadWhile is still
						// true.
						if (left < 0) {
							break;
						}
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the loop keeps running.
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the countdown thread leave its loop at its next wake, up to a
		// second after the activity is gone.
		if (thread != null) {
			mThreadWhile = false;
			thread = null;
		}
	}
}
