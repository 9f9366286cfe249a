/*
 * Exercises the earnings screens against the backend through ScreenTest's helpers. These cover the
 * balance and withdrawal rules, binding or changing a payout account by email or by SMS code, and
 * the earnings and withdrawal lists. Tests that do not call logIn rely on the session ScreenTest
 * provides, whose account already has a bound address and a balance of 26.6. Screen values load
 * asynchronously, so each check first waits for the value with await or awaitToast. The account
 * helper then checks the server's stored record as well.
 */
package com.elberel.teacher.funchat.myearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.course.ScreenTest;
import com.elberel.teacher.funchat.myearning.bean.FZEarningDetail;
import com.elberel.teacher.funchat.net.entity.TiXianHistoryItem;
import com.elberel.teacher.funchat.utils.Prefs;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Balance and withdrawal, binding PayPal and Alipay, earnings and withdrawal history. */
public class EarningTest extends ScreenTest {

    /**
     * Reads the account record from the server, so assertions cover what was stored and not only
     * what the screen shows.
     */
    private static JsonObject account() throws Exception {
        return api("/teacher/getaccount").getAsJsonObject();
    }

    /**
     * The click opens the amount dialog; the amount is typed into it and confirmed, so this call
     * order is required.
     */
    private static void withdraw(MyEarningActivity a, String amount) {
        a.findViewById(R.id.bt_tixian_apply).performClick();
        ((TextView) dialog().findViewById(R.id.edit_dialog_input)).setText(amount);
        confirm();
    }

    @Test
    public void theBalanceCanBeWithdrawnToTheBoundAccount() throws Exception {
        MyEarningActivity a = open(MyEarningActivity.class, MyEarningActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The balance arrives asynchronously and is shown as text, so 26.6 is compared as a
        // string.
        await(() -> "26.6".equals(text(a, R.id.tv_balance)));
        assertTrue(text(a, R.id.tv_start).endsWith("12.00/h"));      // the rate: 0.20 a minute
        assertEquals("anna.paypal@example.com", text(a, R.id.tv_zhifubao_account));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_change_bind).getVisibility());
        assertTrue(a.findViewById(R.id.bt_tixian_apply).isEnabled());

        // 30 is above the balance of 26.6 and is refused. 20 goes through and leaves 26.6 − 20 =
        // 6.6, which is checked on the server, along with the newest withdrawal record's sum of 20
        // and state 0.
        withdraw(a, "30");
        awaitToast("The amount is more than your balance");
        withdraw(a, "20");
        awaitToast(a.getString(R.string.withdraw_success));
        assertEquals(6.6, account().get("account").getAsDouble(), 0.001);
        JsonObject w = api("/teacher/withdraw_cash?page=1&page_size=10").getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(20, w.get("sum").getAsDouble(), 0.001);
        assertEquals(0, w.get("state").getAsInt());

        // A fresh screen reloads the balance from the server, so it shows 6.6 only if the
        // withdrawal was stored.
        MyEarningActivity again = open(MyEarningActivity.class, MyEarningActivity.createIntent(RuntimeEnvironment.getApplication()));
        await(() -> "6.6".equals(text(again, R.id.tv_balance)));
        again.findViewById(R.id.bt_tixian_apply).performClick();        // below 20: no dialog
        assertEquals(again.getString(R.string.balance_mustbe_morethen_20), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTutorWithoutAnAccountBindsPayPalBeforeWithdrawing() throws Exception {
        logIn("second.teacher@example.com", "123456");
        Prefs.getInstance().setExamine(true);
        // The expected 38.4 is the bonus of 30 plus 42 minutes at 0.20 a minute: 30 + 8.4.
        MyEarningActivity a = open(MyEarningActivity.class, MyEarningActivity.createIntent(RuntimeEnvironment.getApplication()));
        await(() -> "38.4".equals(text(a, R.id.tv_balance)));         // a bonus of 30 and 42 minutes of calls
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bind_zhifubao).getVisibility());
        // With no account bound, apply shows only a toast asking for an email to get paid.
        a.findViewById(R.id.bt_tixian_apply).performClick();
        assertEquals(a.getString(R.string.enter_paypal_to_get_paid), ShadowToast.getTextOfLatestToast());

        // Activities started earlier are cleared, so the next started activity is the one the bind
        // button opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        a.findViewById(R.id.bt_bind).performClick();
        Intent bindIntent = shadowOf(a).getNextStartedActivity();
        BindAcountActivity bind = open(BindAcountActivity.class, bindIntent);
        TextView email = (TextView) bind.findViewById(R.id.email);
        // A malformed address is refused with a toast and the bind screen stays open. A
        // well-formed one closes it.
        email.setText("ben@paypal");
        bind.findViewById(R.id.btnBind).performClick();
        assertEquals(bind.getString(R.string.paypal_email_error), ShadowToast.getTextOfLatestToast());
        email.setText("ben.pay@example.com");
        bind.findViewById(R.id.btnBind).performClick();
        await(bind::isFinishing);
        // The bind screen's result code and intent are handed back by hand. The earnings screen
        // then shows the account row with the new address, which must also be saved as
        // with_account on the server.
        shadowOf(a).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_account_zhifubao).getVisibility());
        assertEquals("ben.pay@example.com", text(a, R.id.tv_zhifubao_account));
        assertEquals("ben.pay@example.com", account().get("with_account").getAsString());
    }

    @Test
    public void changingTheBoundPayPalAccountShowsTheNewOne() throws Exception {
        MyEarningActivity a = open(MyEarningActivity.class, MyEarningActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The change button becomes visible only once the bound account has loaded, so the test
        // waits for it before clicking.
        await(() -> a.findViewById(R.id.bt_change_bind).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.bt_change_bind).performClick();
        Intent change = shadowOf(a).getNextStartedActivity();
        ChangeBindAcountActivity c = open(ChangeBindAcountActivity.class, change);
        ((TextView) c.findViewById(R.id.email)).setText("anna.new@example.com");
        c.findViewById(R.id.btnBind).performClick();
        await(c::isFinishing);
        assertEquals(c.getString(R.string.change_bind_success), ShadowToast.getTextOfLatestToast());
        // RESULT_OK is handed back with no data, yet the screen must show the new address. The
        // server's with_account must match it as well.
        shadowOf(a).receiveResult(change, Activity.RESULT_OK, null);
        assertEquals("anna.new@example.com", text(a, R.id.tv_zhifubao_account));
        assertEquals("anna.new@example.com", account().get("with_account").getAsString());
    }

    @Test
    public void alipayIsBoundWithThePhonesSmsCode() throws Exception {
        BindAliPayActivity b = open(BindAliPayActivity.class, BindAliPayActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((TextView) b.findViewById(R.id.username)).setText("13900000001");
        b.findViewById(R.id.getCode).performClick();
        await(() -> text(b, R.id.getCode).contains("s）"));            // the countdown runs
        ((TextView) b.findViewById(R.id.password)).setText("000000x");
        b.findViewById(R.id.confirm).performClick();
        awaitToast("The verification code is wrong or expired");
        assertFalse(b.isFinishing());

        // The SMS the phone receives: the server's answer to a code request names the code.
        String sms = post("/teacher/sendcode?mobile=13900000001&token=" + Prefs.getInstance().getAccessToken(), "phone");
        // The server's answer names the code. The regex keeps the six digits between "Code " and "
        // sent", so "Code 123456 sent" gives "123456".
        String code = sms.replaceAll(".*Code (\\d{6}) sent.*", "$1");
        ((TextView) b.findViewById(R.id.password)).setText(code);
        b.findViewById(R.id.confirm).performClick();
        await(b::isFinishing);
        assertEquals("bind successfully", ShadowToast.getTextOfLatestToast());
        // After a successful bind, the phone number becomes the server's with_account.
        assertEquals("13900000001", account().get("with_account").getAsString());
    }

    @Test
    public void earningsDetailAndWithdrawalHistoryListTheServersRecords() {
        EarningDetailsActivity e = open(EarningDetailsActivity.class, EarningDetailsActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The pull-to-refresh view wraps the real ListView, whose header rows come first. That is
        // why the first record is at index getHeaderViewsCount().
        ListView bills = ((PullToRefreshListView) e.findViewById(R.id.list)).getRefreshableView();
        await(() -> count(bills, FZEarningDetail.class) == 5);           // 3 calls, the withdrawal, the bonus
        View first = bills.getAdapter().getView(bills.getHeaderViewsCount(), null, bills);
        assertEquals("Call with Lily", text(first, R.id.user_name));

        TiXianHistoryActivity t = open(TiXianHistoryActivity.class, TiXianHistoryActivity.createIntent(RuntimeEnvironment.getApplication()));
        ListView history = ((PullToRefreshListView) t.findViewById(R.id.list)).getRefreshableView();
        await(() -> count(history, TiXianHistoryItem.class) == 1);
        View w = history.getAdapter().getView(history.getHeaderViewsCount(), null, history);
        // The withdrawn sum is shown with one decimal, "20.0".
        assertEquals("20.0", text(w, R.id.money));
    }
}
