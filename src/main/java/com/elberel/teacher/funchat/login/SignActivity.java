/*
 * Registration screen: it collects email, first and last name, password and an optional invite
 * code, then checks them and sends them through RegistTask with the password MD5-hashed. The
 * result comes back through the ILoadingFinish callbacks on this activity. On success it hands the
 * typed email back to the caller with RESULT_OK and closes. On failure it shows the server's
 * message and stays open. The view fields come from the annotated injection, and onCreate only
 * uses them after super.onCreate.
 */
package com.elberel.teacher.funchat.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvonor.publicutils.RegexUtil;
import com.welvonor.publicutils.StringUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.welvonor.publicutils.security.Md5Encode;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.RegistTask;
import com.elberel.teacher.funchat.utils.BtnEnableUtil;
import com.elberel.teacher.funchat.utils.ByteLimitFilter;
import com.elberel.teacher.funchat.utils.PasswordUtils;
import com.elberel.teacher.funchat.utils.SpecialCharacterLimitFilter;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.ClearEditText;
import com.elberel.teacher.funchat.views.SimpleDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_sign)
public class SignActivity extends BaseActivity implements ActionBarViewHelper.OnActionBarButtonClick, ILoadingFinish,
        SimpleDialog.onButtonClick {

    private static final String TAG = "SignActivity";
    @ViewInject(R.id.email)
    private ClearEditText etEmail;
    @ViewInject(R.id.firstname)
    private ClearEditText etFirstName;
    @ViewInject(R.id.lastname)
    private ClearEditText etLastName;
    @ViewInject(R.id.password)
    private EditText etPassword;
    @ViewInject(R.id.sign)
    private Button btnCommit;
    @ViewInject(R.id.invitecode)
    private ClearEditText etInviteCode;

    /**
     * The intent carries no extras; the email that onLoadingSuccess puts in the result reaches
     * only a caller that started this activity for a result.
     */
    public static Intent createIntent(Context context) {
        Intent it = new Intent(context, SignActivity.class);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The invite code field is not passed here, only the four fields that checkInput requires.
        BtnEnableUtil.setBtnClickableListener(btnCommit, etEmail, etFirstName, etLastName,
                etPassword);
        initActionBar();
        // The password starts masked; onClickShowPwdBtn switches between masked and plain from
        // this state.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Only the name fields get these filters. createFilter always returns an array, so this
        // null check always passes.
        InputFilter[] filters = createFilter();
        if (filters != null) {
            etFirstName.setFilters(filters);
            etLastName.setFilters(filters);
        }

    }

    private void initActionBar() {
        new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.create_an_account,
                R.drawable.back_selector, 0, R.string.back, 0).show();
    }

    private boolean checkInput() {
        // The checks run in order and stop at the first failure: any blank required field, then an
        // email that RegexUtil rejects. After that the result is whatever
        // PasswordUtils.checkPassword returns.
        if (StringUtils.isAllWhiteSpace(etEmail.getText().toString())
                || StringUtils.isAllWhiteSpace(etFirstName.getText().toString())
                || StringUtils.isAllWhiteSpace(etLastName.getText().toString())
                || StringUtils.isAllWhiteSpace(etPassword.getText().toString())) {
            ToastUtils.show(this, R.string.sign_input_error);
            return false;
        }
        if (!RegexUtil.isEmail(etEmail.getText().toString())) {
            ToastUtils.show(this, R.string.email_input_error);
            return false;
        }
        return PasswordUtils.checkPassword(this, etPassword.getText().toString());
    }

    /**
     * 不能有空格，表情 姓氏，名子要求只能由英文组成。
     */
    private InputFilter[] createFilter() {
        // Android runs input filters in array order, so the byte limit is applied before the
        // character filter. In GBK each ASCII letter takes one byte, so a name made only of
        // letters holds at most 20 of them.
        InputFilter[] filters = new InputFilter[2];
        ByteLimitFilter filter = new ByteLimitFilter("GBK", 20);
        SpecialCharacterLimitFilter mSpecialCharacterLimitFilter = new SpecialCharacterLimitFilter(
                "[^a-zA-Z]*", getString(R.string.english_characters_only));
        filters[0] = filter;
        filters[1] = mSpecialCharacterLimitFilter;
        return filters;
    }

    /**
     * 注册方法
     */
    @OnClick(R.id.sign)
    public void onClickLoginBtn(View v) {
        if (!checkInput())
            return;
        // The first letter of each name is capitalised before sending. The email and invite code
        // go out as typed, and the password is passed to RegistTask only as its MD5 hash.
        String firstName = StringUtils.upCaseFirstChar(etFirstName.getText().toString());
        String lastName = StringUtils.upCaseFirstChar(etLastName.getText().toString());
        new RegistTask(this, etEmail.getText().toString(), firstName, lastName,
                Md5Encode.encrypt(etPassword.getText().toString()), etInviteCode.getText()
                        .toString(), this).request();
    }

    @OnClick(R.id.showpwd)
    public void onClickShowPwdBtn(View v) {
        // The view's tag records the current state. Tag "0" masks the password and sets "1". Any
        // other tag, including none, reveals it and sets "0", so with no tag in the layout the
        // first tap shows the password.
        ImageView imageView = (ImageView) v;
        String showPwdTag = (String) v.getTag();
        if ("0".equals(showPwdTag)) {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageResource(R.drawable.icon_hidepassword);
            v.setTag("1");
        } else {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageResource(R.drawable.icon_showpassword);
            v.setTag("0");
        }
    }

    /**
     * 查看协议
     */
    @OnClick({
            R.id.privacy_protect, R.id.agreement
    })
    public void onClickShowAgreementBtn(View v) {
        AppLog.d(TAG, "onClickShowAgreementBtn");
        // Both links open WebViewActivity. The agreement passes its title as a resource id, while
        // the privacy link passes a resolved string.
        switch (v.getId()) {
            case R.id.agreement:
                startActivity(WebViewActivity.createIntent(this, Server.HTML5_AGREEMENT,
                        R.string.declare_agreement));
                break;
            case R.id.privacy_protect:
                startActivity(WebViewActivity.createIntent(this, "https://privacy.example/teacher-privacy",
                        getString(R.string.privacy_protection_agreement)));
                break;

        }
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
    public void onLoadingSuccess(String action, Object result) {
        ToastUtils.show(this, R.string.sign_success);
        Intent intent = new Intent();
        // The email is returned exactly as typed, untrimmed, under the "email" key.
        intent.putExtra("email", etEmail.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoadingFail(String action, CError error) {
        // The fields keep their contents, so the user can correct them and submit again.
        ToastUtils.show(this, error.getmErrorDes());
    }

    @Override
    public void onPosBtnClick() {
        // Unlike onClickLoginBtn, this resend skips checkInput and sends the names without
        // capitalising their first letter.
        new RegistTask(this, etEmail.getText().toString(), etFirstName.getText().toString(),
                etLastName.getText().toString(), Md5Encode.encrypt(etPassword.getText().toString()),
                etInviteCode.getText().toString(), this).request();
    }

    @Override
    public void onNegBtnClick() {

    }

}
