package com.elberel.teacher.funchat.myearning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvonor.publicutils.ToastUtils;
import com.elberel.teacher.funchat.FunChatTeacherApplication;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.base.BaseActivity;
import com.elberel.teacher.funchat.base.webview.WebViewActivity;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.net.base.CError;
import com.elberel.teacher.funchat.net.base.ILoadingFinish;
import com.elberel.teacher.funchat.net.entity.AccountBalance;
import com.elberel.teacher.funchat.net.task.GetBalanceTask;
import com.elberel.teacher.funchat.net.task.TiXianTask;
import com.elberel.teacher.funchat.utils.Prefs;
import com.elberel.teacher.funchat.utils.UIUtils;
import com.elberel.teacher.funchat.utils.actionbar.ActionBarViewHelper;
import com.elberel.teacher.funchat.views.EditDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Teacher earnings, balance and withdrawal
 */
@ContentView(R.layout.activity_myearning)
public class MyEarningActivity extends BaseActivity implements ILoadingFinish,
		ActionBarViewHelper.OnActionBarButtonClick {

	@ViewInject(R.id.title)
	private TextView mTvTitle;
	@ViewInject(R.id.price_type)
	private TextView mPriceType;

	@ViewInject(R.id.tv_balance)
	private TextView mTvBalance;

	@ViewInject(R.id.tv_level)
	private TextView mTvLevel;

	@ViewInject(R.id.tv_start)
	private TextView mTvStar;

	/** Binding Alipay */
	private static final int BIND_Ali_PAYPAL = 45;

	/** binding PayPal */
	private static final int BIND_PAYPAL = 46;

	@ViewInject(R.id.bt_change_bind)
	private Button mBtnChangeBind;

	@ViewInject(R.id.ll_account_zhifubao)
	private View mLlBind;
	@ViewInject(R.id.ll_bind_zhifubao)
	private View mLlNoBind;
	@ViewInject(R.id.tv_zhifubao_account)
	private TextView mTvZFBAcount;
	@ViewInject(R.id.tv_account_not_verified)
	private View mTvVerified;
	@ViewInject(R.id.ll_try_again)
	private View mLlTryAgain;
	@ViewInject(R.id.bt_tixian_apply)
	private Button mBtnBalance;
	@ViewInject(R.id.pay_name)
	private TextView mPayName;
	@ViewInject(R.id.tv_earning_inst)
	private TextView tvInst;

	/**
	 * Set only by a successful GetBalanceTask response and null until then. The withdraw checks
	 * read it, not the screen.
	 */
	private AccountBalance accountBalance;

	public static Intent createIntent(Context pContext) {

		Intent intent = new Intent(pContext, MyEarningActivity.class);
		return intent;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initActionBar();

		initUiData();
	}

	/**
	 * Init the action bar with a back button
	 */
	private void initActionBar() {

		new ActionBarViewHelper(this, getSupportActionBar(), this, R.string.my_earning, R.drawable.back_selector, 0, 0,
				0).show();

	}

	/**
	 * Initialize the UI data
	 */
	private void initUiData() {
		// Set the rank bar
		mTvLevel.setText(Prefs.getInstance().getTeacherLevel());
		// Set the unit
		mPriceType.setText(UIUtils.getMoneySymbol());
		// load data from preference
		loadDataFromLocal();
		// load data from server
		getBalanceDetailFromNet();
	}

	/**
	 * Load data from server
	 */
	private void getBalanceDetailFromNet() {

		// This activity is the listener. The result arrives in onLoadingSuccess tagged
		// "GetBalanceTask" and replaces what loadDataFromLocal showed from preferences.
		new GetBalanceTask(this, this).request();
	}

	/**
	 * load data from SharedPreferences
	 */
	private void loadDataFromLocal() {
		// An empty or null stored account leaves the layout as inflated. This method only ever
		// switches to the bound view and never back.
		String payPal = Prefs.getInstance().getPayPal();
		if (TextUtils.isEmpty(payPal)) {
			// Unbound payPal account
			return;
		}

		mLlNoBind.setVisibility(View.GONE);
		mLlBind.setVisibility(View.VISIBLE);
		mTvZFBAcount.setText(payPal);
	}

	/**
	 * Display the balance and withdrawal account UI
	 * 
	 * @param isBinded
	 *            account check state, 1 when verified
	 * @param withAccount
	 *            the bound withdrawal account
	 * @param accountBala
	 *            the current balance
	 * @param unitRate
	 *            the hourly wage
	 * @param desc
	 *            the earning notice
	 */
	private void displayMyBalanceUi(int isBinded, String withAccount, float accountBala, String unitRate, String desc) {
		// Set is the current balance
		mTvBalance.setText(String.valueOf(accountBala));
		// With no hourly wage the star text keeps its layout value, for example a unitRate of "15"
		// shows the money symbol, then 15/h.
		if (!TextUtils.isEmpty(unitRate)) {
			// Set to the hourly wage
			mTvStar.setText(UIUtils.getMoneySymbol() + unitRate + "/h");
		}

		if (!TextUtils.isEmpty(withAccount)) {
			// If already bound account
			mLlNoBind.setVisibility(View.GONE);
			mLlBind.setVisibility(View.VISIBLE);
			// Only teacher type 1 relabels the account as Alipay. Other types keep the layout's
			// label.
			if (Prefs.getInstance().getTeacherType() == 1) {
				mPayName.setText("Alipay");
			}
			mTvZFBAcount.setText(withAccount);

			// withdrawal is possible from a balance of 20
			if (accountBala >= 20) {
				// The button is only ever enabled in this class, never disabled again. A balance
				// of 19.99 leaves it as the layout set it, while 20 enables it.
				mBtnBalance.setEnabled(true);
			}
			// An account counts as verified only when isBinded is 1 and the account is non-empty.
			// Otherwise try-again is shown and change-bind is hidden.
			if (checkIsBindZFB(isBinded, withAccount)) {
				// account is verified
				mTvVerified.setVisibility(View.GONE);
				mLlTryAgain.setVisibility(View.GONE);
				mBtnChangeBind.setVisibility(View.VISIBLE);

			} else {

				mTvVerified.setVisibility(View.VISIBLE);
				mLlTryAgain.setVisibility(View.VISIBLE);
				mBtnChangeBind.setVisibility(View.GONE);
			}

		} else {
			// unbound account
			mLlNoBind.setVisibility(View.VISIBLE);
			mLlBind.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(desc)) {
			tvInst.setText(desc);
		}
	}

	/**
	 * Whether the account is bound and verified
	 */
	private boolean checkIsBindZFB(int accountCheck, String account) {

		// For example, accountCheck 1 with an empty account gives false, and accountCheck 2 with
		// any account gives false.
		return accountCheck == 1 && !TextUtils.isEmpty(account);
	}

	/**
	 * Bind a withdrawal account, only once the teacher is approved
	 * 
	 * @param pView
	 *            the btn
	 */
	@OnClick(R.id.bt_bind)
	public void onClickBindBtn(View pView) {
		// Unapproved teachers cannot bind. Teacher type 0 goes to the PayPal screen, type 1 to
		// Alipay, and any other type gets the same toast.
		if (!Prefs.getInstance().isExamine()) {
			ToastUtils.show(mActivity, "wait until you are approved");
			return;
		}
		// Determine what type of background binding
		int teacherType = Prefs.getInstance().getTeacherType();
		if (teacherType == 0) {
			startActivityForResult(BindAcountActivity.createIntent(this), BIND_PAYPAL);
		} else if (teacherType == 1) {
			startActivityForResult(BindAliPayActivity.createIntent(this), BIND_Ali_PAYPAL);
		} else {
			ToastUtils.show(mActivity, "wait until you are approved");
		}
	}

	/**
	 * Change the bound account
	 * 
	 * @param pView
	 *            the btn
	 */
	@OnClick(R.id.bt_change_bind)
	public void onClickChangeBindBtn(View pView) {
		int teacherType = Prefs.getInstance().getTeacherType();
		// payPal
		if (teacherType == 0) {
			// Passing null starts the change screen with no account filled in, while try-again
			// passes the shown account.
			startActivityForResult(ChangeBindAcountActivity.createIntent(this, null), BIND_PAYPAL);
		} else if (teacherType == 1) {// alipay
			// Alipay has no separate change screen. It reuses the bind screen and its request
			// code.
			startActivityForResult(BindAliPayActivity.createIntent(this), BIND_Ali_PAYPAL);
		}
	}

	/**
	 * Bound account is not verified, re-enter the payPal account
	 * 
	 * @param pView
	 *            the view
	 */
	@OnClick(R.id.ll_try_again)
	public void onClickTryAgainBtn(View pView) {
		// This always uses the PayPal change screen and request code, whatever the teacher type.
		startActivityForResult(ChangeBindAcountActivity.createIntent(this, mTvZFBAcount.getText().toString()),
				BIND_PAYPAL);
	}

	/**
	 * After clicking on the cash button, pop-up withdraw
	 * 
	 * @param pView
	 *            the view
	 */

	@OnClick(R.id.bt_tixian_apply)
	public void onClickTiXianBtn(View pView) {

		// Only account_check 0 is refused, so any other value passes this check. The 20 limit
		// matches the one used to enable the button.
		if (accountBalance.account_check == 0) {
			ToastUtils.show(this, R.string.enter_paypal_to_get_paid);
			return;
		}
		if (accountBalance.account < 20) {
			ToastUtils.show(this, R.string.balance_mustbe_morethen_20);
			return;
		}

		new EditDialog(this, new EditDialog.onButtonClick() {

			@Override
			public void onPosBtnClick(String pNum) {
				// The amount is passed as typed in the dialog. On success only a toast is shown,
				// and the balance is not requested again.
				new TiXianTask(MyEarningActivity.this, pNum, MyEarningActivity.this).request();
			}

			@Override
			public void onNegBtnClick() {
			}
		}, getString(R.string.tixian_apply), null, mTvZFBAcount.getText().toString(), getString(R.string.confirm),
				getString(R.string.cancel)).show();

	}

	/**
	 * After you click on the income details to view the income detail information
	 * 
	 * @param pView
	 *            the view
	 */
	@OnClick(R.id.ll_income_detail)
	public void onClickIncomeDetailBtn(View pView) {
		FunChatTeacherApplication.getInstance().umengEvent("24");
		startActivity(EarningDetailsActivity.createIntent(this));
	}

	/**
	 * After clicking on the withdrawal history to view it
	 * 
	 * @param pView
	 *            the view
	 */
	@OnClick(R.id.ll_tixian_history)
	public void onClickTiXianHistoryBtn(View pView) {
		FunChatTeacherApplication.getInstance().umengEvent("25");
		startActivity(TiXianHistoryActivity.createIntent(this));
	}

	/**
	 * After clicking on the FAQS Jump To H 5 page
	 * 
	 * @param pView
	 *            the view
	 */
	@OnClick(R.id.ll_fq_as)
	public void onClickFAQsBtn(View pView) {
		FunChatTeacherApplication.getInstance().umengEvent("26");
		startActivity(WebViewActivity.createIntent(this, Server.HTML5_MY_EARNING_FAQS, R.string.FAQs));
	}

	/**
	 * Request SUCC
	 */
	@Override
	public void onLoadingSuccess(String pTag, Object pResponse) {
		// Both tasks report to this listener, and the tag tells them apart.
		if ("GetBalanceTask".equals(pTag)) {
			if (pResponse == null) {
				return;
			}

			if (!(pResponse instanceof AccountBalance)) {
				return;
			}
			accountBalance = (AccountBalance) pResponse;
			if (accountBalance == null) {
				return;
			}
			displayMyBalanceUi(accountBalance.account_check, accountBalance.with_account, accountBalance.account,
					accountBalance.amount, accountBalance.unadd_notice);

		} else if ("TiXianTask".equals(pTag)) {
			ToastUtils.show(this, R.string.withdraw_success);
		}

	}

	/**
	 * Request failed
	 */
	@Override
	public void onLoadingFail(String pTag, CError pEror) {
		// Both tasks fail through here with the server's error text.
		ToastUtils.show(this, pEror.getmErrorDes());
	}

	@Override
	public void onLeftButtonClick() {
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A PayPal result refreshes only from preferences, and only on RESULT_OK. An Alipay result
		// refreshes from preferences and the server whatever the result code.
		if (requestCode == BIND_PAYPAL) {// After filling the payPal account
			if (resultCode == RESULT_OK) {
				// Refresh the data locally
				loadDataFromLocal();
			}
		} else if (requestCode == BIND_Ali_PAYPAL) {
			loadDataFromLocal();
			getBalanceDetailFromNet();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRightButtonClick() {

	}

}
