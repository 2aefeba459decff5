/*
 * Drives the card-payment account screens under Robolectric: each test builds an activity, fills
 * and taps its views, then follows the intent it starts into the next screen. Server answers
 * arrive asynchronously, so waitFor sleeps and idles the main looper until a condition holds.
 * Tests also read and seed the store of the ApiServer started before each test. Secure password
 * fields are filled through the separate keyboard screen, by tapping computed points on its key
 * view. Screen and dialog text is compared through texts, and the static helpers are public so
 * other test classes reuse them.
 */
package com.quarafen.normal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.bank.AppHolder;
import app.datepicker.TwoLineItemModel;
import app.pressimage.TwoLineItemView;
import app.codec.StringResources;
import app.ui.LoadingDialog;
import com.pelrirex.stub.server.ApiServer;
import com.melvitix.powerenter.PEEditText;
import com.melvitix.powerenter.PEKbdActivity;
import com.pelrirex.stub.keyboard.ShadowPEJNILib;
import com.pos.utils.ErrorMessages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The card-payment account jobs: log in, reset the password by SMS code, query transactions. */
@RunWith(RobolectricTestRunner.class)
public class PosAccountTest {
    /**
     * Set by ApiServer.start() before each test; tests poll and seed the tables in its store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
    }

    /**
     * Waits until the tip dialogs (LoadingDialog) have closed themselves: their timer thread ticks on the main
     * looper until then, and must not reach into the next test.
     */
    @After
    public void tipsClosed() throws InterruptedException {
        closeTips();
    }

    /**
     * Passes once no LoadingDialog among the shown dialogs is still showing; dialogs of other
     * types are ignored.
     */
    public static void closeTips() throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /**
     * Polls up to 300 times, 50 ms apart, giving a condition about 15 seconds. The first check
     * runs before any sleep, so a condition that already holds returns at once.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(50);
            // Idling runs what was posted to the main looper (answers, dialogs, activity starts);
            // the sleep alone would leave those queued and the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        // Fails the test with "timed out" when the condition never held.
        assertTrue("timed out", met);
    }

    /**
     * Depth-first join of every TextView's text, EditText and Button included since they are
     * TextViews, each followed by '|': a group holding "a" and "b" gives "a|b|". Other leaf views
     * add nothing, so tests match with contains.
     */
    public static String texts(View v) {
        if (v instanceof ViewGroup) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
            return sb.toString();
        }
        return v instanceof TextView ? ((TextView) v).getText() + "|" : "";
    }

    /**
     * Text of the most recently shown dialog, or "" when none was shown, so a contains check on a
     * non-empty prompt fails instead of throwing.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Fills phone and password on the login screen and taps "登录" (a second apart: the screen drops quicker taps). */
    public static void login(tftjar_loginActivity screen, String phone, String password) throws InterruptedException {
        ((EditText) screen.findViewById(65537)).setText(phone);
        screen.findViewById(65539).requestFocus();
        type((PEEditText) screen.findViewById(65539), password);
        Thread.sleep(1001);
        screen.findViewById(65542).performClick();
    }

    /**
     * Types text into a secure field as a user does: a tap on the field opens the keyboard screen; there taps on its
     * keys erase what the field shows, type the text and close the keyboard; the field then masks the new text.
     */
    public static void type(PEEditText field, String text) {
        // One timestamp serves as down time and event time for every synthetic event below.
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The tap makes the field start the keyboard screen; the intent is taken from its
        // activity's record of started activities, so the field's context must be an Activity.
        Intent open = shadowOf((Activity) field.getContext()).getNextStartedActivity();
        // Building the keyboard from that same intent hands it whatever extras the field put in
        // it.
        PEKbdActivity keyboard = Robolectric.buildActivity(PEKbdActivity.class, open).setup().get();
        // The first GLSurfaceView in the keyboard's tree takes the key taps; find gives null if
        // there is none, and the taps below would then throw.
        View keys = find(keyboard.getWindow().getDecorView(), GLSurfaceView.class);
        String[] grid = ShadowPEJNILib.KEYS;
        // One DELETE per character the field already holds, then the text, then DONE: a field
        // holding 3 characters and text "12" gives DEL, DEL, DEL, 1, 2, DONE.
        for (char c : (String.valueOf(ShadowPEJNILib.DELETE).repeat(field.length()) + text + ShadowPEJNILib.DONE).toCharArray()) {
            int row = 0;
            // Takes the first grid row holding the character; a character in no row runs past the
            // last row and throws, so text may use only characters found in ShadowPEJNILib.KEYS.
            while (grid[row].indexOf(c) < 0) {
                row++;
            }
            // Aims at the key's centre, taking a row's keys as equal slices of the width and the
            // rows as equal slices of the height: a 10-key row, index 3, width 1000, and row 1 of
            // 4 with height 400 give x 350, y 150.
            float x = (grid[row].indexOf(c) + 0.5f) * keys.getWidth() / grid[row].length();
            float y = (row + 0.5f) * keys.getHeight() / grid.length;
            keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Runs what the taps posted, so the keyboard has closed and the field holds its new text
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyboard.isFinishing());
        // The field masks its text, so only the length is compared; the leading deletes make it
        // the length of text alone, not text appended to older input.
        assertEquals(text.length(), field.length());
    }

    /** Logs in from the login screen and returns the main screen it opened. */
    public static tftjar_mainActivity loginToMain(String phone, String password) throws InterruptedException {
        tftjar_loginActivity screen = Robolectric.buildActivity(tftjar_loginActivity.class).setup().get();
        login(screen, phone, password);
        // One-element array because the lambda cannot assign a local; waitFor fills it with the
        // first activity the login screen starts.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(tftjar_mainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(tftjar_mainActivity.class, next[0]).setup().get();
    }

    @Test
    public void loginOpensTheMainScreenWithTheMerchantKey() throws Exception {
        tftjar_mainActivity main = loginToMain("13912345678", "123456");
        // Login must leave this account's merchant id, terminal number and sign key in
        // AppHolder.state, and the main screen must show the phone number.
        assertEquals("898350212340001", AppHolder.state.merchantId);
        assertEquals("12345678", AppHolder.state.terminalNo);
        assertEquals("7df5b786208d46cad0c17156c8d4059a", AppHolder.state.signKey);
        assertTrue(texts(main.getWindow().getDecorView()).contains("13912345678"));
    }

    /**
     * Every receiver registered with the app for the keyboard's Send_msg action must carry
     * RECEIVER_NOT_EXPORTED, and at least one must exist. Typing afterwards shows that the
     * keyboard's messages still reach a field registered that way.
     */
    @Test
    public void secureFieldTakesKeyboardMessagesOnlyFromThisApp() throws Exception {
        tftjar_loginActivity screen = Robolectric.buildActivity(tftjar_loginActivity.class).setup().get();
        int fields = 0;
        for (ShadowApplication.Wrapper w : shadowOf(screen.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("com.melvitix.powerenter.action.Send_msg")) {
                // Masking keeps any other flags on the registration out of the comparison.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                fields++;
            }
        }
        assertTrue(fields > 0);
        type((PEEditText) screen.findViewById(65539), "123456");
    }

    /**
     * The first three attempts are checked right after the tap, with no waitFor, so their prompts
     * must appear synchronously. The last two need the server's answer, so the test waits for the
     * message ErrorMessages gives for each code. Each login call waits over a second, keeping the
     * taps apart.
     */
    @Test
    public void loginChecksPhonePasswordAndAccount() throws Exception {
        tftjar_loginActivity screen = Robolectric.buildActivity(tftjar_loginActivity.class).setup().get();
        login(screen, "12800000000", "123456");
        assertTrue(dialogText().contains(StringResources.getValidRegPhonePrompt()));
        login(screen, "13912345678", "12345");
        assertTrue(dialogText().contains(StringResources.getPassword6To20Prompt()));
        login(screen, "13912345678", "");
        assertTrue(dialogText().contains(StringResources.getEnterLoginPasswordPrompt()));
        login(screen, "13800000000", "123456");
        String unknown = ErrorMessages.lookupMessage("100001", "该手机号未注册");
        waitFor(() -> dialogText().contains(unknown));
        login(screen, "13912345678", "654321");
        String wrong = ErrorMessages.lookupMessage("100002", "登录密码错误");
        waitFor(() -> dialogText().contains(wrong));
        // None of the five attempts may have started another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Requests a code for the phone and reads it back from the server's store. Then it enters the
     * new password twice, submits, and logs in with it.
     */
    @Test
    public void passwordResetBySmsCodeThenLoginWithTheNewOne() throws Exception {
        tftjar_loginActivity login = Robolectric.buildActivity(tftjar_loginActivity.class).setup().get();
        login.findViewById(65544).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(tftjar_ForgotActivity.class.getName(), forgot.getComponent().getClassName());
        tftjar_ForgotActivity screen = Robolectric.buildActivity(tftjar_ForgotActivity.class, forgot).setup().get();
        List<EditText> fields = new ArrayList<>();
        // In tree order the phone field comes first and the SMS code field second.
        plainEdits(screen.getWindow().getDecorView(), fields);
        fields.get(0).setText("13987654321");
        screen.findViewById(5124).performClick();
        Map<String, Object>[] sms = new Map[1];
        // Polls the store until a pos_sms row for this phone appears.
        waitFor(() -> (sms[0] = server.store.find("pos_sms", "mobilelNo", "13987654321")) != null);
        fields.get(1).setText(String.valueOf(sms[0].get("code")));
        type((PEEditText) screen.findViewById(0x1411), "abc12345");
        type((PEEditText) screen.findViewById(0x1412), "abc12345");
        screen.findViewById(5136).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(tftjar_PromptActivty.class.getName(), next[0].getComponent().getClassName());
        // The merchant row for the phone must now hold the new password exactly as typed.
        assertEquals("abc12345", server.store.find("pos_merchants", "mobilelNo", "13987654321").get("password"));
        assertNotNull(loginToMain("13987654321", "abc12345"));
    }

    @Test
    public void queryListsTheHostsTransactionsAndOpensOne() throws Exception {
        // LOG_NO ties the list entry to the intent the detail screen gets; trmNo equals the
        // terminal number the login account has in the first test.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("LOG_NO", "000000900001");
        row.put("CRD_NO", "6222021234567890123");
        row.put("TXN_AMT", "88.00");
        row.put("TXN_CD", "MIX2020");
        row.put("TXN_STS", "S");
        row.put("TXN_TM", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        row.put("BAT_NO", "000001");
        row.put("CSEQ_NO", "000009");
        row.put("AUTH_NO", "900001");
        row.put("trmNo", "12345678");
        server.store.insert("pos_txns", row);
        tftjar_mainActivity main = loginToMain("13912345678", "123456");
        main.findViewById(131075).performClick();
        Intent q = shadowOf(main).getNextStartedActivity();
        tftjar_QueryTradeActivity query = Robolectric.buildActivity(tftjar_QueryTradeActivity.class, q).setup().get();
        query.findViewById(196609).performClick();
        ListView list = findList(query.getWindow().getDecorView());
        // When the list has header or footer views, its adapter's count includes them, so this
        // waits for at least one row beyond them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.performItemClick(null, 1, 0);
        Intent d = shadowOf(query).getNextStartedActivity();
        assertEquals("000000900001", d.getStringExtra("LOG_NO"));
        tftjar_QueryDetailActivity detail = Robolectric.buildActivity(tftjar_QueryDetailActivity.class, d).setup().get();
        // The text waited for is not in the inserted row and appears only after asynchronous work,
        // hence the wait; the row's status "S" must then read as "成功".
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("厦门阳光旅行社"));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("成功"));
        server.store.table("pos_txns").remove(row); // the stand-in's rows are shared by the test classes
    }

    /**
     * Tapping the visible "退出" view must raise a confirmation; Cancel closes it and leaves the
     * main screen running.
     */
    @Test
    public void logoutAsksFirstAndCancelKeepsTheMainScreen() throws Exception {
        tftjar_mainActivity main = loginToMain("13912345678", "123456");
        labelled(main.getWindow().getDecorView(), "退出").performClick();
        assertTrue(dialogText().contains("您确定退出MPOS？"));
        // confirming ends the process (System.exit); cancel stays
        Dialog question = ShadowDialog.getLatestDialog();
        labelled(question.getWindow().getDecorView(), StringResources.getCancelLabel()).performClick();
        assertTrue(!question.isShowing() && !main.isFinishing());
    }

    /**
     * setItem on a row already showing an item must replace both lines, not add to them: only the
     * second title and subtitle may remain.
     */
    @Test
    public void aRowGivenANewItemShowsOnlyTheNewOne() {
        TwoLineItemView row = new TwoLineItemView(RuntimeEnvironment.getApplication());
        TwoLineItemModel item = new TwoLineItemModel();
        item.title = "交易收款";
        item.subtitle = "刷卡收款";
        row.setItem(item);
        TwoLineItemModel again = new TwoLineItemModel();
        again.title = "交易撤销";
        again.subtitle = "撤销当日交易";
        row.setItem(again);
        assertEquals("交易撤销|撤销当日交易|", texts(row));
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly and that is
     * itself VISIBLE; a parent's visibility is not checked. Returns null when none matches.
     */
    private static View labelled(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = labelled(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The plain text fields (phone, SMS code) in screen order; the secure password fields are left aside. */
    private static void plainEdits(View v, List<EditText> out) {
        if (v instanceof EditText && !(v instanceof PEEditText)) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                plainEdits(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns v itself when it is of the type, else the first depth-first match among its
     * descendants in child order, or null.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same search as find, fixed to ListView.
     */
    public static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
