/*
 * Drives the inquiry lists and the QR card screens against the test server after a login from the
 * shared trade test support. Each test builds an activity with Robolectric, clicks through to the
 * screen that activity starts, then polls the rendered text or image until the server's answer has
 * arrived. The guide test edits the guide's account row in the server's store and puts the old
 * value back in a finally block, so later tests see the account as it was.
 */
package com.pelrirex.xunjia.common.airticket;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.distributor.mine.MyQrCodeGActivity;
import com.pelrirex.xunjia.distributor.mine.MyQrCodeActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.MyAskPriceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My inquiries (published / received), opened from the ask-price market; my QR code card, the guide's too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MyInquiriesAndCardTest {

    @Test
    public void myInquiriesShowMineAndTheOnesReceived() throws Exception {
        login(DISTRIBUTOR);
        // Tapping the title's right button starts the own-inquiry screen, which next(...) then
        // hands back as a MyAskPriceActivity.
        AskPriceActivity market = Robolectric.buildActivity(AskPriceActivity.class).setup().get();
        market.findViewById(R.id.ivTitleRight).performClick();
        MyAskPriceActivity mine = next(market, MyAskPriceActivity.class);
        // "published": only mine (none, or those another test published), never the supplier's
        String none = string(R.string.business_xunjia_empty_send);
        // Bounded poll: up to 40 later() calls, stopping once either the empty-list text or an own
        // inquiry shows; the assertion's message is the screen text, so a failure prints what was
        // actually rendered.
        for (int i = 0; i < 40 && !screen(mine).contains(none) && !screen(mine).contains("张经理"); i++) later();
        assertTrue(screen(mine), (screen(mine).contains(none) || screen(mine).contains("张经理")) && !screen(mine).contains("李总"));

        ((ViewPager) mine.findViewById(R.id.pvNews)).setCurrentItem(1); // "received": the supplier's inquiry
        // Switching the pager page loads the received list asynchronously, so the same bounded
        // poll waits for the supplier's inquiry text.
        for (int i = 0; i < 40 && !screen(mine).contains("求福州到武夷山三日游专线报价"); i++) later();
        assertTrue(screen(mine), screen(mine).contains("求福州到武夷山三日游专线报价") && screen(mine).contains("李总"));
    }

    @Test
    public void myCardShowsTheSignedInUser() throws Exception {
        login(DISTRIBUTOR);
        MyQrCodeActivity card = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
        // Each expected value carries a trailing bar, so it matches only where the screen text has
        // a bar right after it, not inside a longer text.
        assertTrue(screen(card), screen(card).contains("张经理|") && screen(card).contains("阳光国际旅行社|"));
        // the code itself: the picture (300 px, zxing) at the address the account carries
        android.widget.ImageView code = card.findViewById(R.id.ivQrCode);
        // The drawable must be a bitmap 300 wide, so an empty image view or a placeholder does not
        // end the wait.
        waitFor(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 300);
    }

    @Test
    public void guideCardIsForCertifiedGuidesOnly() throws Exception {
        // The account row is a map the test changes in place, so the certification change below is
        // what the server answers afterwards.
        java.util.Map<String, Object> guide = com.pelrirex.stub.server.ApiServer.start().store.find("accounts", "username", "daoyou");
        // not certified yet: "me"'s QR button offers certification instead
        guideMe().findViewById(R.id.btnCode).performClick();
        // The refusal appears in a dialog, so its texts are read from the latest dialog's decor
        // view rather than from the activity.
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先进行认证"));

        // put returns the previous value, kept in mask so the finally block restores it even when
        // an assertion fails; if the key was absent, mask is null and null is put back.
        Object mask = guide.put("certMask", "7"); // the guide gets certified
        try {
            // guideMe starts a new process and logs in again, so this main screen is built after
            // the certification change.
            MainActivity main = guideMe();
            main.findViewById(R.id.btnCode).performClick();
            MyQrCodeGActivity card = next(main, MyQrCodeGActivity.class);
            assertTrue(screen(card), screen(card).contains("王导|") && screen(card).contains("自由导游|"));
            android.widget.ImageView code = card.findViewById(R.id.ivQrCode);
            // Here any bitmap ends the wait; no width is checked.
            waitFor(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        } finally {
            guide.put("certMask", mask);
        }
    }

    /** The guide logs in from the program's start and opens his "me" tab. */
    private static MainActivity guideMe() throws Exception {
        // The steps follow the app's own start: a new process, the chat service bound, then the
        // first screen, which is the login screen.
        StartTest.newProcess();
        StartTest.bindChatService();
        LoginActivity login = (LoginActivity) StartTest.startApp();
        StartTest.submit(login, "daoyou", "123456");
        MainActivity main = (MainActivity) StartTest.next(login);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // idle() lets the work posted by the tab switch finish before a button on the tab is
        // clicked.
        idle();
        while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) ; // what the main screen opens by itself
        return main;
    }
}
