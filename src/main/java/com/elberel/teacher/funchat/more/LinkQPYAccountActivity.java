/*
 * Shows either the linked QPY account or a form to bind one, chosen from the value stored in
 * Prefs. GetCodeTask requests a verification code for the entered number. On success a background
 * countdown thread posts each remaining second to the main-thread handler, which updates the
 * get-code button label. BindQpyAccountTask submits the code and number; on success the countdown
 * stops, the form hides and the number is saved to Prefs. The action bar's right button, present
 * only in the bound state, reopens an empty form for binding again.
 */
package com.elberel.teacher.funchat.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.BindQpyAccountTask;
import com.elberel.teacher.funchat.net.task.GetCodeTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.ClearEditText;

public class LinkQPYAccountActivity extends BaseActivity implements View.OnClickListener,
        ActionBarViewHelper.OnActionBarButtonClick {
    private Button mGetCode;
    private ClearEditText mPhoto;
    private ClearEditText mCode;
    private Button mConfirm;
    private TextView mOverid;
    private TextView mBindSuccess;
    private Context mContext;
    /**
     * Seconds left in the countdown. The worker thread decrements it and sends it as each
     * message's what value.
     */
    private int mTime = 60;
    /**
     * Loop flag for the countdown thread; clearing it ends the loop after the current one-second
     * sleep.
     */
    private volatile boolean mThread = true;
    /**
     * The running countdown thread, or null. On each tick the thread compares itself to this field
     * and stops once it no longer matches.
     */
    private volatile Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_qpyaccount);
        mContext = this;
        initView();
        initData();
    }

    /**
     * With isBind true, the bind_qpy_account_right text is added as a right action-bar button;
     * with false only the back button is shown.
     */
    private void initTitle(boolean isBind) {
        if (isBind) {
            new ActionBarViewHelper(this, getSupportActionBar(), this, "LINK QPY ACCOUNT", R.drawable.back_selector, 0, 0, R.string.bind_qpy_account_right).show();
        } else {
            new ActionBarViewHelper(this, getSupportActionBar(), this, "LINK QPY ACCOUNT", R.drawable.back_selector, 0, 0, 0).show();
        }
    }

    private void initView() {
        mPhoto = (ClearEditText) findViewById(R.id.username);
        mCode = (ClearEditText) findViewById(R.id.password);
        mOverid = (TextView) findViewById(R.id.over_id);
        mGetCode = (Button) findViewById(R.id.getCode);
        mConfirm = (Button) findViewById(R.id.confirm);
        mBindSuccess = (TextView) findViewById(R.id.over_text);
        mGetCode.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mPhoto.setInputType(InputType.TYPE_CLASS_PHONE);
        mCode.setInputType(InputType.TYPE_CLASS_PHONE);

    }

    private void initData() {
        String teacherQpy = Prefs.getInstance().getTeacherQpy();
        // A stored value that is non-empty and not the literal text "null" counts as already
        // bound. In that case the account is shown and the input form is hidden.
        if (teacherQpy.trim() != null && !teacherQpy.equals("null") && teacherQpy.length() > 0) {
            mOverid.setText("QPY Account " + teacherQpy);
            mOverid.setVisibility(View.VISIBLE);
            mBindSuccess.setVisibility(View.VISIBLE);
            initTitle(true);
            mGetCode.setVisibility(View.GONE);
            mConfirm.setVisibility(View.GONE);
            mPhoto.setVisibility(View.GONE);
            mCode.setVisibility(View.GONE);
        } else {
            initTitle(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                confirm();
                break;
            case R.id.getCode:
                getCode();
                break;
        }
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {
        // Switches from the bound view back to an empty form for binding another account. The
        // value in Prefs is left unchanged until a new bind succeeds.
        initTitle(false);
        mGetCode.setText("Get verification code");
        mGetCode.setVisibility(View.VISIBLE);
        mConfirm.setVisibility(View.VISIBLE);
        mPhoto.setText("");
        mPhoto.setVisibility(View.VISIBLE);
        mCode.setText("");
        mCode.setVisibility(View.VISIBLE);
        mOverid.setVisibility(View.GONE);
        mBindSuccess.setVisibility(View.GONE);
        mPhoto.setHint("Please enter your log in cellphone number");
        mCode.setHint("Enter verification code");
    }

    private void getCode() {
        String mobile = mPhoto.getText().toString().trim();
        // Only an empty phone field is rejected here; the number's format is not checked before
        // the request.
        if (mobile == null || mobile.isEmpty()) {
            ToastUtils.show(this, "Please enter valid cellphone number");
            return;
        }
        showWaittingDialog();
        new GetCodeTask(mobile, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String tag, Object obj) {
                cancelWaittingDialog();
                // The countdown starts only after the server accepts the code request; a failure
                // just shows the error text.
                setTime();
            }

            @Override
            public void onLoadingFail(String tag, CError error) {
                cancelWaittingDialog();
                ToastUtils.show(mContext, error.getmErrorDes());
            }
        }).request();
    }

    private void confirm() {
        // loginMobile holds the verification-code field's text and qpyMobile the phone field's
        // text. They are passed to BindQpyAccountTask in that order.
        String loginMobile = mCode.getText().toString();
        String qpyMobile = mPhoto.getText().toString();
        if (loginMobile == null || loginMobile.trim().isEmpty()) {
            ToastUtils.show(this, "Please enter verification code first please");
            return;
        }
        if (qpyMobile == null || qpyMobile.trim().isEmpty()) {
            ToastUtils.show(this, "Please enter valid cellphone number");
            return;
        }
        showWaittingDialog();
        new BindQpyAccountTask(loginMobile, qpyMobile, new ILoadingFinish() {
            @Override
            public void onLoadingSuccess(String tag, Object obj) {
                cancelWaittingDialog();
                ToastUtils.show(mContext, "bind successfully");
                // Stops a running countdown, so a later tick cannot overwrite the label reset
                // below.
                if (thread != null) {
                    mThread = false;
                    thread = null;
                }
                mGetCode.setText("Get verification code");
                mOverid.setText("QPY Account " + qpyMobile);
                mGetCode.setVisibility(View.GONE);
                mConfirm.setVisibility(View.GONE);
                mPhoto.setVisibility(View.GONE);
                mCode.setVisibility(View.GONE);
                mOverid.setVisibility(View.VISIBLE);
                mBindSuccess.setVisibility(View.VISIBLE);
                initTitle(true);
                // Saving the number makes initData show the bound state the next time this screen
                // opens.
                Prefs.getInstance().setTeacherQpy(qpyMobile);
            }

            @Override
            public void onLoadingFail(String tag, CError error) {
                cancelWaittingDialog();
                ToastUtils.show(mContext, error.getmErrorDes());
            }
        }).request();
    }

    private void setTime() {
        // The count and flag are reset on every call. If a countdown thread is already running it
        // keeps running and restarts from 60, so repeated requests never start a second thread.
        mTime = 60;
        mThread = true;
        if (thread == null) {
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (mThread) {
                        try {
                            Thread.sleep(1000);
                            // Once thread is set to null or replaced, an older thread exits here
                            // instead of posting.
                            if (thread != Thread.currentThread()) {
                                break;
                            }
                            Message msg = handler.obtainMessage();
                            // The post-decrement sends the current value. The first tick, one
                            // second in, shows 60; the count later reaches 0, and the next tick
                            // sends -1, which the handler treats as finished.
                            msg.what = mTime--;
                            handler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int mm = msg.what;
            // Values of 0 and up show the remaining seconds in the label. A negative value stops
            // the thread and restores the plain label.
            if (mm >= 0) {
                mGetCode.setText("Get verification code（" + mm + "s）");
            } else {
                if (thread != null) {
                    mThread = false;
                    thread = null;
                }
                mGetCode.setText("Get verification code");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown loop. The thread exits after its current sleep without posting.
        if (thread != null) {
            mThread = false;
            thread = null;
        }
    }
}
