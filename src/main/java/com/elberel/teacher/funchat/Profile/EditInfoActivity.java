/*
 * Lets the user edit one profile field, chosen by the KEY_EDITE_TYPE extra, and hands the saved
 * value back to the caller. onCreate reads the extras and then builds the action bar and the view.
 * The "nickname" key shows separate first-name and last-name boxes limited to letters; any other
 * key shows one text box with a live count of GBK bytes left out of 400. The save button, or the
 * dialog's Save choice, runs edit(), which checks the input and sends an EditCommonUserInfoTask
 * with this activity as the callback; onLoadingSuccess then finishes with RESULT_OK. The back key
 * and the left button compare the input with KEY_ORI_CONTENT and either close or ask whether to
 * save, and mContent carries the value between these steps.
 */
package com.elberel.teacher.funchat.Profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.publicutils.BroadCastReceiverUtil;
import com.welvonor.publicutils.StringUtils;
import com.welvonor.publicutils.ToastUtils;
import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.task.EditCommonUserInfoTask;
import com.elberel.teacher.funchat.utils.ByteLimitFilter;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.SpecialCharacterLimitFilter;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.ClearEditText;
import com.elberel.teacher.funchat.views.SimpleDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditInfoActivity extends BaseActivity 
		implements ILoadingFinish, ActionBarViewHelper.OnActionBarButtonClick {

	private static final String TAG = "EditInfoActivity";
	/**
	 * KEY_EDITE_TYPE names the field and is also sent to the server and returned in the result.
	 * KEY_EDITE_WHAT is the action bar title resource. KEY_ORI_CONTENT both fills the input and is
	 * the value used to detect unsaved changes.
	 */
	public static final String KEY_EDITE_TYPE = "editeType";
	public static final String KEY_EDITE_WHAT = "editeWhat";
	public static final String KEY_USERID = "userId";
	public static final String KEY_ORI_CONTENT = "oriContent";
	public static final String KEY_NEW_CONTENT = "newContent";
	
	/**
	 * Holds the original text after parseIntent. edit() and onLeftButtonClick overwrite it with
	 * the input, and onLoadingSuccess reads it, so it must hold the sent value when the request
	 * completes.
	 */
	private String mContent;
	private int mEditTitleResId;
	private String mKeyName;
	/**
	 * Counts GBK bytes, not characters: an ASCII letter takes one byte and a Chinese character
	 * two, so 400 allows 400 Latin letters or 200 Chinese characters.
	 */
	private static final int CONTENT_MAX_LENGTH = 400;

    private TextView mtvLeftLength;

	/**
	 * The two name boxes are bound only in nickname mode, and metContent and mtvLeftLength only in
	 * the other mode, so each branch may touch only its own views.
	 */
	private ClearEditText mClearEditText;
	private ClearEditText mClearEditText1;
	private EditText metContent;
	
	/**
	 * A byte cap for each name box, applied through createFilter.
	 */
	private static final int NICK_NAME_MAX_LEN = 20;
	private InputFilter mByteLimitFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		// Must run first, because setTitleBar reads mEditTitleResId and setupView reads mKeyName
		// and mContent.
		parseIntent();
		setTitleBar();
		setupView();
	}
	
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mContent = intent.getStringExtra(KEY_ORI_CONTENT);
			if (mContent == null) {
				// Without the extra, the content becomes an empty string so that setupView's
				// indexOf and getBytes calls work; the counter then shows 400.
				mContent = "";
			}
			Log.d(TAG, "parseIntent,mContent:" + mContent);

			mKeyName = intent.getStringExtra(KEY_EDITE_TYPE);
			mEditTitleResId = intent.getIntExtra(KEY_EDITE_WHAT, 0);
		}
	}
	
	private void edit() {
        if ("nickname".equals(mKeyName)) {
            String firstName = mClearEditText.getText().toString().trim();
            firstName = StringUtils.upCaseFirstChar(firstName);//首字母大写

            String lastName = mClearEditText1.getText().toString().trim();
            lastName = StringUtils.upCaseFirstChar(lastName);//首字母大写

            if (TextUtils.isEmpty(firstName)) {
                ToastUtils.show(mActivity, getString(R.string.firstname_can_not_null));
                return;
            }

            if (TextUtils.isEmpty(lastName)) {
                ToastUtils.show(mActivity, getString(R.string.lastname_can_not_null));
                return;
            }

            // The match must cover the whole string and allows only ASCII letters, so spaces,
            // digits and accented letters are refused; empty names were already rejected above.
            Pattern p = Pattern.compile("[a-zA-Z]*");
            if(!p.matcher(firstName).matches()){
                ToastUtils.show(mActivity, getString(R.string.english_characters_only));
                return;
            }

            if(!p.matcher(lastName).matches()){
                ToastUtils.show(mActivity, getString(R.string.english_characters_only));
                return;
            }

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("first_name", firstName));
            params.add(new BasicNameValuePair("last_name", lastName));
            AppLog.d(TAG, "mContent == " + mContent + ", name == " + firstName + " " + lastName);

            // If the rebuilt "First Last" equals the original, the screen closes without a request
            // and without setResult, so the caller gets the default canceled result.
            if ((firstName + " " + lastName).equals(getIntent().getStringExtra(KEY_ORI_CONTENT))) {
                EditInfoActivity.this.finish();
            } else {
                // Set before the request because onLoadingSuccess builds the stored nickname and
                // the result from mContent.
                mContent = firstName + " " + lastName;
                new EditCommonUserInfoTask(EditInfoActivity.this, params,
                        EditInfoActivity.this).request();
            }
        } else {
            mContent = metContent.getText().toString().trim();

            // Only "profile" refuses empty text; the other keys may save an empty string.
            if ("profile".equals(mKeyName)) {
                if (TextUtils.isEmpty(mContent.trim())) {
                    ToastUtils.show(this, "content " + getString(R.string.no_empty));
                    return;
                }
            }
            if (TextUtils.isEmpty(mContent.trim())) {
                new EditCommonUserInfoTask(EditInfoActivity.this,
                        mKeyName,
                        mContent,
                        EditInfoActivity.this).request();
            } else {
                new EditCommonUserInfoTask(EditInfoActivity.this,
                        mKeyName,
                        mContent,
                        EditInfoActivity.this).request();
            }
        }
	}

	private void setTitleBar() {
		// The title comes from mEditTitleResId, the left button is the back drawable and the right
		// button is the save text. The helper reports clicks back through onLeftButtonClick and
		// onRightButtonClick.
		new ActionBarViewHelper(mActivity, 
                    getSupportActionBar(),
                    this,
                    mEditTitleResId, 
                    R.drawable.back_selector, 
                    0, 
                    0, 
                    R.string.userinfo_save_text).show();
	}
	
	private void setupView() {
        // Built in both modes, but the array is applied only to the name boxes; the single text
        // box gets its own filter below.
        InputFilter[] inputFilters = createFilter();

        if ("nickname".equals(mKeyName)) {
			findViewById(R.id.rl_name).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_limited_length).setVisibility(View.GONE);

			mClearEditText = (ClearEditText) findViewById(R.id.userinfo_edit_text);
			mClearEditText1 = (ClearEditText) findViewById(R.id.userinfo_edit_text_1);

            String firstName = null;
            String lastName = null;
            // Splits at the first space: "Anna Mae Smith" gives "Anna" and "Mae Smith". With no
            // space, everything goes in the first box and the last box stays empty.
            int blankPos = mContent.indexOf(' ');
            if (blankPos != -1) {
                //将名字拆分
                firstName = mContent.substring(0, blankPos).trim();
                lastName = mContent.substring(blankPos).trim();
            } else {
                firstName = mContent;
            }

            mClearEditText.setText(firstName);
            mClearEditText1.setText(lastName);

            if (inputFilters != null){
                mClearEditText.setFilters(inputFilters);
                mClearEditText1.setFilters(inputFilters);
            }
		} else {
			findViewById(R.id.rl_name).setVisibility(View.GONE);
			findViewById(R.id.ll_limited_length).setVisibility(View.VISIBLE);
			
			metContent = (EditText) findViewById(R.id.et_limited_length);
            mtvLeftLength = (TextView) findViewById(R.id.tv_length);
			metContent.setText(mContent);

            // Computed once from the prefilled text, for example "hello" leaves 395. If GBK is
            // unsupported, the character count is used instead.
            int len = 0;
            try {
                len = mContent.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                len = mContent.length();
            }
            mtvLeftLength.setText(""+ (CONTENT_MAX_LENGTH - len));

			// Caps typed or pasted input at 400 GBK bytes, so the counter does not go below zero
			// through normal typing.
			metContent.setFilters(new InputFilter[]{
                    new ByteLimitFilter("GBK", CONTENT_MAX_LENGTH)
			});

            // Recounts the full text after every change, with the same character-count fallback.
            metContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int len = 0;
                    try {
                        len = s.toString().getBytes("GBK").length;
                    } catch (UnsupportedEncodingException e) {
                        len = s.length();
                    }
                    mtvLeftLength.setText(""+ (CONTENT_MAX_LENGTH - len));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
		}
	}

    private void showDiaolgSave() {
        // Save runs edit(), which may stop at a validation toast and leave the screen open. Don't
        // Save closes without a result.
        final SimpleDialog dialog = new SimpleDialog(this, new SimpleDialog.onButtonClick() {
            @Override
            public void onPosBtnClick() {
                edit();
            }

            @Override
            public void onNegBtnClick() {
                finish();
            }
        }, "Save changes?","Save","Don't Save");

        dialog.show();
    }
	@NonNull
    private InputFilter[] createFilter() {
        // The byte limit comes first and the letter filter second; Android applies input filters
        // in array order.
        InputFilter[] inputFilters = new InputFilter[2];

        int maxByte = CONTENT_MAX_LENGTH;
        if ("nickname".equals(mKeyName)){
            maxByte = NICK_NAME_MAX_LEN;
        }
        mByteLimitFilter = new ByteLimitFilter("GBK", maxByte);

        // Takes the pattern of characters other than ASCII letters, and the same message that
        // edit() shows in its letters-only check.
        SpecialCharacterLimitFilter specialCharacterLimitFilter = new SpecialCharacterLimitFilter("[^a-zA-Z]*", getString(R.string.english_characters_only));

        inputFilters[0] = mByteLimitFilter;
        inputFilters[1] = specialCharacterLimitFilter;
        return inputFilters;
    }


    @Override
	public void onLoadingSuccess(String tag, Object obj) {
		ToastUtils.show(mActivity, getString(R.string.userinfo_edit_success));
		
		// In nickname mode mContent is always "First Last" with both parts non-empty, so blankPos
		// is valid. The stored nickname keeps the first name and the last initial: "Anna Smith"
		// becomes "Anna S".
		if (mKeyName.equals("nickname")) {
            int blankPos = mContent.indexOf(' ');
            String rstName = mContent.substring(0, blankPos)
                    + " "
                    + mContent.substring(blankPos + 1, blankPos + 2).toUpperCase();//首字母大写

            Prefs.getInstance().saveNickname(rstName);
            AppLog.d(TAG, "onLoadingSuccess .. in .. displayName == " + rstName);
            // Notifies receivers of this action that the nickname saved in Prefs has changed.
            BroadCastReceiverUtil.sendBroadcast(mActivity, "com.elberel.teacher.funchat.PROFILE_NICKNAME_CHANGED");
		}

		// The caller gets the field key and the full new value, not the shortened nickname.
		Intent intent = new Intent();
		intent.putExtra(KEY_EDITE_TYPE, mKeyName);
		intent.putExtra(KEY_NEW_CONTENT, mContent);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onLoadingFail(String tag, CError error) {
		// The screen stays open with the input kept, so the user can save again.
		ToastUtils.show(mActivity, "Unable to save. Please check your network");
	}

    @Override
    public void onLeftButtonClick() {

        // If both boxes are empty, the screen closes without a prompt; otherwise the rebuilt name
        // is compared with the original.
        if ("nickname".equals(mKeyName)) {
            String firstName = mClearEditText.getText().toString().trim();
            firstName = StringUtils.upCaseFirstChar(firstName);

            String lastName = mClearEditText1.getText().toString().trim();
            lastName = StringUtils.upCaseFirstChar(lastName);

            if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                finish();
                return;
            }

            if ((firstName + " " + lastName).equals(getIntent().getStringExtra(KEY_ORI_CONTENT))) {
                finish();
            } else {
                showDiaolgSave();
            }
        } else {
            // Overwrites mContent. An empty "interest" field closes without a prompt; any other
            // change from the original asks whether to save.
            mContent = metContent.getText().toString().trim();
            if (TextUtils.isEmpty(mContent) && "interest".equals(mKeyName)) {
                finish();
                return;
            }
            if (mContent.equals(getIntent().getStringExtra(KEY_ORI_CONTENT))) {
                finish();
            } else {
                showDiaolgSave();
            }
        }
    }

    @Override
	public void onRightButtonClick() {
		// The same path as the dialog's Save choice.
		edit();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press goes to the left-button logic and is consumed;
        // repeated events fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onLeftButtonClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
