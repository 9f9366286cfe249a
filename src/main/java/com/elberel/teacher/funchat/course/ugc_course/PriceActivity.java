/*
 * Lets the user enter a price in one of two currencies and returns it to the caller with two
 * decimals. The KEY_USER_TYPE extra, true by default, picks the visible field: true shows the USD
 * field and false the RMB field, and KEY_VALUE prefills it. Each field accepts only digits and a
 * dot from keys, and a TextWatcher filters every change made while it has focus, turning a lone
 * dot into "0.", refusing a second dot or a value above its cap, and keeping the caret at the end.
 * onConfirmClick formats the visible field and finishes with RESULT_OK.
 */
package com.elberel.teacher.funchat.course.ugc_course;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PriceActivity extends BaseActivity implements
        ActionBarViewHelper.OnActionBarButtonClick {

    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_VALUE = "value";
    /**
     * Result extra holding the price as text with two decimals, such as "12.50".
     */
    public static final String BACK_MONEY = "price_money";
    private RelativeLayout mChinaLayout;
    private RelativeLayout mUsdLayout;
    private EditText mRMB;
    private EditText mUSD;
    private Button mConfirm;
    boolean teacherType;
    private float rateF;// 汇率
    private static final double MAX_MARK = 9999.99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price);
        initActionBar();
        initView();
        getData();

    }

    private void getData() {
        Intent mIntent = getIntent();
        teacherType = mIntent.getBooleanExtra(KEY_USER_TYPE, true);
        String v = mIntent.getStringExtra(KEY_VALUE);
        // A true type shows only the USD field, a false type only the RMB field; onConfirmClick
        // reads the same field, chosen by the same flag.
        if (teacherType == true) {
            mChinaLayout.setVisibility(View.GONE);
            mUsdLayout.setVisibility(View.VISIBLE);
            if (v != null && v.length() > 0)
                mUSD.setText(v);
        } else {
            mChinaLayout.setVisibility(View.VISIBLE);
            mUsdLayout.setVisibility(View.GONE);
            if (v != null && v.length() > 0)
                mRMB.setText(v);
        }
    }

    private void initView() {
        mChinaLayout = (RelativeLayout) findViewById(R.id.chinaLayout);
        mUsdLayout = (RelativeLayout) findViewById(R.id.UsLayout);
        mRMB = (EditText) findViewById(R.id.priceValue);
        mUSD = (EditText) findViewById(R.id.usValue);

        mRMB.setSelection(mRMB.length());
        mUSD.setSelection(mUSD.length());
        mRMB.setInputType(InputType.TYPE_CLASS_PHONE);
        mUSD.setInputType(InputType.TYPE_CLASS_PHONE);

        mConfirm = (Button) findViewById(R.id.settings_logout);

        rateF = Float.parseFloat(Prefs.getInstance().getRate());
        // These key listeners replace the default input handling so that only digits and '.' can
        // be typed.
        numberKey(mRMB);
        numberKey(mUSD);

        mRMB.addTextChangedListener(new TextWatcher() {
            String before = "";
            String after = "";
            // RMB values above 100000 are refused by restoring the previous text.
            double MAX_RMB = 100000;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Captures the text before the change; afterTextChanged reverts to it when the new
                // text is refused.
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                after = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while this field has focus are filtered.
                if (mRMB.hasFocus()) {
                    String str = s.toString().trim();

                    if (str != null && !str.isEmpty()) {

                        String lastStr = stringFilter(str);

                        if (lastStr == null || lastStr.trim() == null
                                || lastStr.isEmpty()) {

                            mRMB.setText(" ");
                        } else {
                            // When filtering removed characters, the field first goes back to its
                            // previous text; the checks below still use the filtered string.
                            if (!str.equals(lastStr)) {
                                mRMB.setText(before);
                            }
                            // Detects a second dot: with before "1.5" and new text "1.5.",
                            // removing the old text leaves ".", and since before already holds a
                            // dot, the edit is undone.
                            if (lastStr.replaceAll(before, "").equals(".")
                                    && before.indexOf(".") != -1) {
                                mRMB.setText(before);
                                return;
                            } else if (".".equals(lastStr)) {
                                mRMB.setText("0.");
                            } else if (Double.valueOf(Double
                                    .parseDouble(lastStr)) > MAX_RMB) {
                                mRMB.setText(before);
                            } else {
                                // setText fires this watcher again; on that second pass the new
                                // text equals before, so this return ends the chain.
                                if (lastStr.equals(before)) {
                                    return;
                                }
                                mRMB.setText(lastStr);
                            }
                            mRMB.setSelection(mRMB.getText().toString()
                                    .length());
                        }
                    } else {
                        // The field was emptied; it is set to a single space, which trims to
                        // empty, and the pass triggered by that setText sees an empty before and
                        // returns.
                        String pre = stringFilter(before);
                        if (pre.equals(str))
                            return;
                        else
                            mRMB.setText(" ");
                        return;
                    }

                }

            }
        });
        mUSD.addTextChangedListener(new TextWatcher() {
            String before = "";
            String after = "";
            // USD values above 9999.99 are refused by restoring the previous text.
            double MAX_USD = 9999.99;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                before = s.toString();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                after = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mUSD.hasFocus()) {
                    String str = s.toString().trim();

                    if (str != null && !str.isEmpty()) {

                        String lastStr = stringFilter(str);

                        if (lastStr == null || lastStr.trim() == null
                                || lastStr.isEmpty()) {
                            mUSD.setText(" ");
                        } else {
                            if (!str.equals(lastStr)) {
                                mUSD.setText(before);
                            }
                            if (lastStr.replaceAll(before, "").equals(".")
                                    && before.indexOf(".") != -1) {
                                mUSD.setText(before);
                                return;
                            } else if (".".equals(lastStr)) {
                                mUSD.setText("0.");
                            } else if (Double.valueOf(Double
                                    .parseDouble(lastStr)) > MAX_USD) {
                                mUSD.setText(before);
                            } else {
                                if (lastStr.equals(before)) {
                                    return;
                                }
                                mUSD.setText(lastStr);
                            }
                            mUSD.setSelection(mUSD.getText().toString()
                                    .length());
                        }
                    } else {
                        String pre = stringFilter(before);
                        if (pre.equals(str))
                            return;
                        else
                            mUSD.setText(" ");
                        return;
                    }

                }

            }
        });

    }

    /**
     * Removes every character that is not a digit or '.', then trims; for example "1a2.3b" becomes
     * "12.3" and "abc" becomes "".
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^.0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    private void initActionBar() {
        ActionBarViewHelper mActionBarViewHepler = new ActionBarViewHelper(
                this, getSupportActionBar(), this, R.string.title_activity_price,
                R.drawable.back_selector, 0, 0, 0);
        mActionBarViewHepler.show();

    }

    @Override
    public void onRightButtonClick() {
    }

    /**
     * The trimmed text of the visible field is parsed and written with Locale.US and two decimals,
     * so "12.5" is returned as "12.50" and "0." as "0.00"; an empty field adds no extra.
     */
    public void onConfirmClick(View view) {
        Intent intent = new Intent();

        String money = "";
        if (teacherType)
            money = mUSD.getText().toString().trim();
        else
            money = mRMB.getText().toString().trim();

        if (money != null && money.length() > 0)
            intent.putExtra(BACK_MONEY,
                    String.format(Locale.US, "%.2f", Double.parseDouble(money)));

        // The caller sees success even without an amount.
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onLeftButtonClick() {
        this.finish();

    }


    /**
     * The listener is built without a sign and with a decimal point, and getAcceptedChars narrows
     * input to the ten digits and '.'.
     */
    private void numberKey(final EditText editText) {
        DigitsKeyListener s = new DigitsKeyListener(false, true) {
            @Override
            protected char[] getAcceptedChars() {
                char[] data = new char[]{'.', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
                return data;
            }
        };

        editText.setKeyListener(s);
    }
}
