/*
 * Exercises the v1 finance screens under Robolectric with legacy sign-ins. One account with money
 * checks its balance, frozen amounts and records, binds a withdrawal account and withdraws 300,
 * after which the balance reads 1200.00 instead of 1500.00. A second account checks the top-up
 * minimum and a withdrawal the server refuses. An unknown user's refused balance leaves the
 * buttons opening nothing. The helpers open FinancialMainActivity and wait for its account data,
 * open TopupWithdrawal from a button, and confirm a withdrawal in its dialog. Binding is finished
 * before a fresh TopupWithdrawal is opened, and the bound account is only expected on that fresh
 * screen.
 */
package com.pelrirex.xunjia.purchase;

import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.next;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.texts;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.pelrirex.xunjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** v1 finance: balance, records, binding a withdrawal account and withdrawing; the top-up/withdraw rules. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    /**
     * Waiting on accountInfo as well as the label keeps the test from reading the screen before
     * the balance request has answered.
     */
    private static FinancialMainActivity home() throws InterruptedException {
        FinancialMainActivity home = Robolectric.buildActivity(FinancialMainActivity.class).setup().get();
        // the balance has come back (for a user without money the zeros look the same before and after)
        waitFor(() -> screen(home).contains("可用余额") && home.accountInfo != null);
        return home;
    }

    /**
     * Clicks the given button and returns the TopupWithdrawal it started, so the same helper
     * serves both top-up and withdrawal.
     */
    private static TopupWithdrawal open(FinancialMainActivity home, int button) throws InterruptedException {
        home.findViewById(button).performClick();
        TopupWithdrawal t = next(home, TopupWithdrawal.class);
        return t;
    }

    /**
     * Types the amount and taps withdraw, then expects a 确认提现 dialog and taps its OK, which sends
     * the request. Callers then wait on a later dialog or toast for the outcome.
     */
    private static Dialog confirmWithdrawal(TopupWithdrawal t, String amount) throws InterruptedException {
        ((EditText) t.findViewById(R.id.tvBal)).setText(amount);
        t.findViewById(R.id.btnNow).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认提现"));
        confirm.findViewById(R.id.llOK).performClick();
        return confirm;
    }

    @Test
    public void balanceRecordsBindAndWithdraw() throws Exception {
        signIn("lvxingshe", "10001");
        FinancialMainActivity home = home();
        // 1500.00 is this account's available balance on the server; the withdrawal below must
        // bring it to 1200.00.
        waitFor(() -> screen(home).contains("1500.00"));
        home.findViewById(R.id.tvFindMsg).performClick();
        FreezeActivity frozen = next(home, FreezeActivity.class);
        assertTrue(screen(frozen).contains("800.00") && screen(frozen).contains("400.00"));
        home.findViewById(R.id.tvFindAllNum).performClick();
        FinancialRecordActivity records = next(home, FinancialRecordActivity.class);
        waitFor(() -> screen(records).contains("消费") && screen(records).contains("返佣"));

        TopupWithdrawal t = open(home, R.id.btnTixian);
        // With no bound account the screen shows 未绑定, and tapping withdraw asks the user to bind
        // first.
        waitFor(() -> screen(t).contains("未绑定"));
        t.findViewById(R.id.btnNow).performClick();
        waitFor(() -> screen(t).contains("请先绑定提现账户"));
        // cpTVPoundage is the control that opens BindAccountActivity from this screen.
        t.findViewById(R.id.cpTVPoundage).performClick();
        BindAccountActivity bind = next(t, BindAccountActivity.class);
        ((EditText) bind.findViewById(R.id.etAccount)).setText("zhang@example.com");
        ((EditText) bind.findViewById(R.id.etAccountName)).setText("张三");
        bind.findViewById(R.id.btnNow).performClick();
        // The bind screen finishes once the account is saved, and the withdrawal screen is then
        // reopened so it loads the new account.
        waitFor(bind::isFinishing);

        TopupWithdrawal t2 = open(home, R.id.btnTixian);
        waitFor(() -> screen(t2).contains("zhang@example.com"));
        confirmWithdrawal(t2, "300");
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提现申请已提交"));
        // A new FinancialMainActivity is built so the balance is fetched again after the
        // withdrawal.
        FinancialMainActivity again = home();
        waitFor(() -> screen(again).contains("1200.00"));
    }

    @Test
    public void topUpAndWithdrawalRules() throws Exception {
        // a user with no money and no withdrawal account yet
        signIn("gongyingshang", "10002");
        FinancialMainActivity home = home();
        // a top-up below 100 is refused on the screen
        TopupWithdrawal topUp = open(home, R.id.btnChongz);
        ((EditText) topUp.findViewById(R.id.tvBal)).setText("50");
        topUp.findViewById(R.id.btnNow).performClick();
        waitFor(() -> screen(topUp).contains("充值金额不能少于100元"));
        // the server refuses a withdrawal above the available balance
        TopupWithdrawal t = open(home, R.id.btnTixian);
        // This user has no account yet, so one is bound first, which also checks the empty-field
        // refusal.
        bindFirst(t);
        TopupWithdrawal t2 = open(home, R.id.btnTixian);
        waitFor(() -> screen(t2).contains("li@example.com"));
        // 99999 is above the available balance, so the server refuses it and the screen shows a
        // 提现失败 toast.
        confirmWithdrawal(t2, "99999");
        waitFor(() -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void balanceRefusedTopUpOpensNothing() throws Exception {
        // no such user: the server refuses the balance and the screen shows its error state
        signIn("nobody", "0");
        FinancialMainActivity home = Robolectric.buildActivity(FinancialMainActivity.class).setup().get();
        // svData is hidden when the balance request fails, and that is the error state the test
        // waits for.
        waitFor(() -> home.findViewById(R.id.svData).getVisibility() == View.GONE);
        home.findViewById(R.id.btnChongz).performClick();
        home.findViewById(R.id.tvFindMsg).performClick();
        // Without account data, neither the top-up button nor the frozen-amount link starts a
        // screen, so the started-activity queue stays empty.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Submits an empty form first to see the 请输入账号 refusal, then fills both fields and waits for
     * the bind screen to finish.
     */
    private static void bindFirst(TopupWithdrawal t) throws InterruptedException {
        t.findViewById(R.id.cpTVPoundage).performClick();
        BindAccountActivity bind = next(t, BindAccountActivity.class);
        // both fields are required
        bind.findViewById(R.id.btnNow).performClick();
        waitFor(() -> screen(bind).contains("请输入账号"));
        ((EditText) bind.findViewById(R.id.etAccount)).setText("li@example.com");
        ((EditText) bind.findViewById(R.id.etAccountName)).setText("李四");
        bind.findViewById(R.id.btnNow).performClick();
        waitFor(bind::isFinishing);
    }
}
