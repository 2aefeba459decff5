/*
 * Drives the app's card payment, void and reversal screens under Robolectric, against a
 * SimulatedCardReader registered with CommunicationManagerBase and an ApiServer whose pos_txns and
 * pos_cards tables show what the host recorded. Flow tests log in through the PosAccountTest
 * helpers and build each next activity from the intent the previous one started, since nothing
 * starts it on its own; they then check slip intents, dialog texts and store rows. setUp snapshots
 * pos_txns and tipsClosed retains only those rows in the table, so payments made here don't reach
 * other tests. The remaining tests work below the screens: BTPayServiceImpl framing over a shadow
 * Bluetooth socket, FrameUtil frame reading, and ApnManager against an SQLite telephony provider.
 */
package com.pos.activity;

import static com.quarafen.normal.activity.PosAccountTest.find;
import static com.quarafen.normal.activity.PosAccountTest.findList;
import static com.quarafen.normal.activity.PosAccountTest.closeTips;
import static com.quarafen.normal.activity.PosAccountTest.loginToMain;
import static com.quarafen.normal.activity.PosAccountTest.texts;
import static com.quarafen.normal.activity.PosAccountTest.type;
import static com.quarafen.normal.activity.PosAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.bank.AppHolder;
import app.bank.TransactionInfo;
import app.transport.ConnectionFactory;
import callback.PacketCallback;
import callback.TransactionCallback;
import com.evvorio.takepaysdk.BTPayServiceImpl;
import com.landicorp.bluetooth.CommandFrame;
import com.landicorp.bluetooth.FrameUtil;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.SimulatedCardReader;
import com.melvitix.powerenter.PEEditText;
import com.pelrirex.stub.pos.PaymentHost;
import com.pelrirex.stub.server.ApiServer;
import com.pos.utils.ApnManager;
import com.quarafen.normal.activity.tftjar_mainActivity;

import finance.TransFinance2;

import iso8583.Iso8583Packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Card payment and void from the card-payment screens, against the reader and payment-host stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    /**
     * Card number put in the reader before every test; host rows, void rows and the reversal all
     * refer to it.
     */
    private static final String PAN = "6222021234567890123";
    private ApiServer server;
    /** One reader for the run, as the app's sign-on state (static) is: the keys it loads stay in it. */
    private static SimulatedCardReader reader;
    /** The host's transactions before the test: the stand-in's rows are shared by the test classes. */
    private java.util.List<Map<String, Object>> txns;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // A copy of the list, not of its rows: tipsClosed drops rows added since, but changes made
        // to existing row maps are not undone.
        txns = new java.util.ArrayList<>(server.store.table("pos_txns"));
        if (reader == null) {
            reader = new SimulatedCardReader("M35-12345678", "00:11:22:33:44:55");
            reader.setUserData("898350212340001", "12345678", "000001", "000001");
        }
        // The card and PIN are reset each time because hostRefusesAWrongPinAndALowBalance leaves a
        // different card and PIN in the shared reader.
        reader.insertCard(new SimulatedCardReader.Card(PAN, "2812"));
        reader.setPin("123456");
        // switched off after the last test (the link drops), on again in range
        CommunicationManagerBase.removeAllDevices();
        CommunicationManagerBase.addDevice(reader);
        // Bluetooth is switched on in the shadow default adapter before each test, so none starts
        // in whatever state a previous test left.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tipsClosed() throws InterruptedException {
        // Runs after each test, also a failed one, and trims pos_txns back to the snapshot taken
        // in setUp.
        closeTips();
        server.store.table("pos_txns").retainAll(txns);
    }

    /** Picks the reader "M35-12345678" from the list the screen shows once the search has found it. */
    private static void pickReader(android.app.Activity screen) throws InterruptedException {
        ListView devices = findList(screen.getWindow().getDecorView());
        // The device search fills the list asynchronously; clicking position 0 before the adapter
        // has a row would miss the reader.
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        devices.performItemClick(null, 0, 0);
    }

    /** Main screen "交易收款", the amount keys, confirm; then the reader is picked on the next screen. */
    private static ActivityController<TradeNextActivity> pay(tftjar_mainActivity main, int... keys) throws Exception {
        // pay adds the reader pick to amount; a caller whose reader is still linked from an
        // earlier payment uses amount alone.
        ActivityController<TradeNextActivity> next = amount(main, keys);
        pickReader(next.get());
        return next;
    }

    /** Main screen "交易收款", the amount keys, confirm: the screen that takes the card. */
    private static ActivityController<TradeNextActivity> amount(tftjar_mainActivity main, int... keys) {
        main.findViewById(131073).performClick();
        // Each screen is built from the intent its predecessor queued, since Robolectric records
        // started activities without launching them; setup runs create, start and resume.
        TradeActivity keypad = Robolectric.buildActivity(TradeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
        keypad.findViewById(528405).performClick();
        return Robolectric.buildActivity(TradeNextActivity.class, shadowOf(keypad).getNextStartedActivity()).setup();
    }

    private static Intent started(android.app.Activity from) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the intent is stored inside the
        // condition; polling again after waitFor would get the next one or null. The one-element
        // array lets the lambda write it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void cardPaymentIsApprovedRecordedAndGoesToTheSlip() throws Exception {
        tftjar_mainActivity main = loginToMain("13912345678", "123456");
        ActivityController<TradeNextActivity> trade = pay(main, 528389, 528400);
        // Reading the card puts the bank name for this PAN on the screen before the slip opens.
        assertTrue(texts(trade.get().getWindow().getDecorView()).contains("工商银行"));
        Intent slip = started(trade.get());
        assertEquals(SignOrderActivity.class.getName(), slip.getComponent().getClassName());
        // The slip gets the payment as a TransactionInfo extra: operator holds the amount 50.00,
        // and reference holds 12345678, the terminal number given to the reader in setUp.
        TransactionInfo info = (TransactionInfo) slip.getSerializableExtra("entity");
        assertEquals("50.00", info.operator);
        assertEquals("12345678", info.reference);
        // The host's row for the payment, found by its amount, carries the card number and status
        // S.
        Map<String, Object> row = server.store.find("pos_txns", "TXN_AMT", "50.00");
        assertEquals(PAN, row.get("CRD_NO"));
        assertEquals("S", row.get("TXN_STS"));
        SignOrderActivity signing = Robolectric.buildActivity(SignOrderActivity.class, slip).setup().get();
        assertTrue(texts(signing.getWindow().getDecorView()).contains("50.00"));
        trade.pause().stop().destroy();
        // the next payment goes out under a trace number of its own
        trade = amount(main, 528391, 528400);
        // amount, not pay: the reader is still linked, so the trade starts without a pick, as in
        // the low-balance step below. started waits until the second payment has reached the slip
        // before the two CSEQ_NO values are compared.
        started(trade.get());
        assertNotEquals(row.get("CSEQ_NO"), server.store.find("pos_txns", "TXN_AMT", "70.00").get("CSEQ_NO"));
        trade.pause().stop().destroy();
    }

    @Test
    public void anAmountKeyWhoseTouchIsCancelledLooksReleasedAgain() {
        TradeActivity keypad = Robolectric.buildActivity(TradeActivity.class).setup().get();
        View key = keypad.findViewById(528389);
        Drawable released = key.getBackground();
        long t = SystemClock.uptimeMillis();
        // Touch down switches the key's background to its pressed look.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotEquals(released, key.getBackground());
        // the finger slides on and a scrolling parent takes the gesture over
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // assertSame needs the very Drawable seen before the press, not just an equal one.
        assertSame(released, key.getBackground());
    }

    @Test
    public void aSevenDigitAmountWithCentsIsPaidAsTyped() {
        TradeActivity keypad = Robolectric.buildActivity(TradeActivity.class).setup().get();
        // Seven digit presses, the point, then two more digits; the keypad must pass 9999999.99 in
        // the payMoney extra exactly as typed, not cut or rounded.
        for (int key : new int[] {528393, 528393, 528393, 528393, 528393, 528393, 528393, 528402, 528393, 528393}) {
            keypad.findViewById(key).performClick();
        }
        keypad.findViewById(528405).performClick();
        assertEquals("9999999.99", shadowOf(keypad).getNextStartedActivity().getStringExtra("payMoney"));
    }

    @Test
    public void aPointTypedAloneAndDeletedLeavesTheNextDigit() {
        TradeActivity keypad = Robolectric.buildActivity(TradeActivity.class).setup().get();
        // The point, a delete of it, then one digit: the amount must come out as 5.00 with no
        // stray point left.
        for (int key : new int[] {528402, 528403, 528389}) {
            keypad.findViewById(key).performClick();
        }
        keypad.findViewById(528405).performClick();
        Intent next = shadowOf(keypad).getNextStartedActivity();
        // A keypad that starts nothing yields null here, so the assertion fails with a message
        // instead of a NullPointerException.
        assertEquals("5.00", next == null ? null : next.getStringExtra("payMoney"));
    }

    @Test
    public void hostRefusesAWrongPinAndALowBalance() throws Exception {
        tftjar_mainActivity main = loginToMain("13912345678", "123456");
        // an amount of 0.00 goes nowhere
        main.findViewById(131073).performClick();
        // This keypad is built by hand, since amount would also confirm and build the next screen.
        TradeActivity keypad = Robolectric.buildActivity(TradeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        keypad.findViewById(528405).performClick();
        assertNull(shadowOf(keypad).getNextStartedActivity());

        // The reader now supplies a PIN other than the 123456 from setUp, and the host answers 55;
        // the dialog is matched against Iso8583Packet's text for that code rather than a fixed
        // string.
        reader.setPin("000000");
        ActivityController<TradeNextActivity> trade = pay(main, 528385);
        String wrongPin = Iso8583Packet.describeResponseCode("55");
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(wrongPin));
        trade.pause().stop().destroy();

        // A second card with its own PIN, for which the host answers 51.
        reader.insertCard(new SimulatedCardReader.Card("6228481234567890", "2706"));
        reader.setPin("888888");
        // the reader is still linked from the first payment: the trade starts on it at once
        trade = amount(main, 528390, 528400);
        String lowBalance = Iso8583Packet.describeResponseCode("51");
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(lowBalance));
        trade.pause().stop().destroy();
        // Neither refused payment, 1.00 nor 60.00, left a row in pos_txns.
        assertEquals(0, server.store.findAll("pos_txns", "TXN_AMT", "1.00").size());
        assertEquals(0, server.store.findAll("pos_txns", "TXN_AMT", "60.00").size());
    }

    @Test
    public void paymentWhoseAnswerArrivesDamagedIsReversed() throws Exception {
        tftjar_mainActivity main = loginToMain("13912345678", "123456");
        PaymentHost.garbleNextReply();
        ActivityController<TradeNextActivity> trade = pay(main, 528387, 528400);
        // the host approved it, the terminal can't trust the answer: it sends a reversal (0400)
        waitFor(() -> server.store.find("pos_txns", "TXN_AMT", "30.00") != null
                && "R".equals(server.store.find("pos_txns", "TXN_AMT", "30.00").get("TXN_STS")));
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("冲正成功"));
        // A reversed payment must not open the slip: no activity was queued.
        assertNull(shadowOf(trade.get()).getNextStartedActivity());
        trade.pause().stop().destroy();
    }

    @Test
    public void voidFindsTheCardsPaymentOfTheDayAndCancelsIt() throws Exception {
        // A 20.00 payment by this card, stamped with the current time so the void screen lists it
        // as today's; MIX2020 is its transaction code, and the void adds a MIX2030 row.
        Map<String, Object> paid = new LinkedHashMap<>();
        paid.put("LOG_NO", "000000800001");
        paid.put("CRD_NO", PAN);
        paid.put("TXN_AMT", "20.00");
        paid.put("TXN_CD", "MIX2020");
        paid.put("TXN_STS", "S");
        paid.put("TXN_TM", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        paid.put("BAT_NO", "000001");
        paid.put("CSEQ_NO", "000077");
        paid.put("AUTH_NO", "800001");
        paid.put("trmNo", "12345678");
        paid.put("mercId", "898350212340001");
        server.store.insert("pos_txns", paid);

        tftjar_mainActivity main = loginToMain("13912345678", "123456");
        main.findViewById(131074).performClick();
        TradeCancelActivity password = Robolectric.buildActivity(TradeCancelActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        find(password.getWindow().getDecorView(), PEEditText.class).requestFocus();
        type(find(password.getWindow().getDecorView(), PEEditText.class), "123456");
        // Confirming the password must lead on to TradeCancelNextActivity, which shows the
        // merchant's name before the reader is picked.
        password.findViewById(524292).performClick();
        Intent cancel = started(password);
        assertEquals(TradeCancelNextActivity.class.getName(), cancel.getComponent().getClassName());
        ActivityController<TradeCancelNextActivity> swipe = Robolectric.buildActivity(TradeCancelNextActivity.class, cancel).setup();
        assertTrue(texts(swipe.get().getWindow().getDecorView()).contains("厦门阳光旅行社"));
        pickReader(swipe.get());
        // Once the card is read, the day's payments for it appear in a popup; the test waits for
        // that popup to open.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = findList(chooser.getContentView());
        int row = 0;
        // Rows are adapter items as maps; the loop stops at the first with TXN_AMT 20.00 and
        // assumes such a row is listed.
        while (!"20.00".equals(((Map<?, ?>) rows.getAdapter().getItem(row)).get("TXN_AMT"))) {
            row++;
        }
        // A view for that row is made with getView and its CompoundButton clicked; the popup's
        // button then confirms the void.
        find(rows.getAdapter().getView(row, null, rows), CompoundButton.class).performClick();
        chooser.getContentView().findViewById(540676).performClick();
        Intent slip = started(swipe.get());
        assertEquals(SignOrderActivity.class.getName(), slip.getComponent().getClassName());
        // Read from the map the test inserted, so this holds only while the store keeps that same
        // object and updates it in place to C.
        assertEquals("C", paid.get("TXN_STS"));
        // Exactly one MIX2030 row, the void itself, is added by the host.
        assertEquals(1, server.store.findAll("pos_txns", "TXN_CD", "MIX2030").size());
        swipe.pause().stop().destroy();
    }

    @Test
    public void voidReversalGoesOutAsAReversalOfTheVoid() throws Exception {
        // The payment below changes this card's row; the balance is put back in finally so later
        // tests see the same amount.
        Map<String, Object> card = server.store.find("pos_cards", "pan", PAN);
        Object balance = card.get("balance");
        try {
            // a payment first: the reader is linked and the terminal signed on
            tftjar_mainActivity main = loginToMain("13912345678", "123456");
            ActivityController<TradeNextActivity> trade = pay(main, 528392, 528400);
            started(trade.get());
            trade.pause().stop().destroy();
            // A void row with trace number 000088, the stan the reversal below carries, for the
            // host to find and mark R.
            Map<String, Object> voided = new LinkedHashMap<>();
            voided.put("LOG_NO", "000000800002");
            voided.put("CRD_NO", PAN);
            voided.put("TXN_AMT", "20.00");
            voided.put("TXN_CD", "MIX2030");
            voided.put("TXN_STS", "S");
            voided.put("TXN_TM", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            voided.put("BAT_NO", "000001");
            voided.put("CSEQ_NO", "000088");
            voided.put("AUTH_NO", "800002");
            voided.put("trmNo", "12345678");
            voided.put("mercId", "898350212340001");
            server.store.insert("pos_txns", voided);

            List<String> results = java.util.Collections.synchronizedList(new ArrayList<>());
            // One proxy implements both callback interfaces and records each call of two arguments
            // whose first is an Integer, as name and number. The synchronized list is filled by
            // the callback and read by waitFor.
            Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{TransactionCallback.class, PacketCallback.class}, (proxy, method, args) -> {
                        if (args != null && args.length == 2 && args[0] instanceof Integer) {
                            results.add(method.getName() + " " + args[0]);
                        }
                        return null;
                    });
            // Built directly, without a screen, with the fields the reversal carries set by hand
            // below.
            TransFinance2 reversal = new TransFinance2(main, ConnectionFactory.createConnection(null),
                    (TransactionCallback) listener, (PacketCallback) listener, true);
            reversal.stan = "000088";
            reversal.terminalId = "12345678";
            reversal.merchantId = "898350212340001";
            reversal.pan = PAN;
            reversal.processingCode = "200000";
            // Twelve digits in minor units: 000000002000 is 20.00, the void row's amount.
            reversal.amount = "000000002000";
            reversal.batchInfo = "23000001000";
            reversal.sendDirect("203.0.113.1", 6660);
            waitFor(() -> !results.isEmpty());
            // The only callback wanted is onFlag with 0, and the void row must then be marked R.
            assertEquals(Collections.singletonList("onFlag 0"), results);
            assertEquals("R", voided.get("TXN_STS"));
        } finally {
            card.put("balance", balance);
        }
    }

    @Test
    public void aReaderWithoutParametersGetsTheHostsAidsAndCaKeysBeforeThePayment() throws Exception {
        // a reader without IC-card parameters (first use, or after a reset)
        reader.clearEmvParams();
        Map<String, Object> card = server.store.find("pos_cards", "pan", PAN);
        Object balance = card.get("balance");
        try {
            tftjar_mainActivity main = loginToMain("13912345678", "123456");
            ActivityController<TradeNextActivity> trade = pay(main, 528388, 528400);
            // parameters first (AIDs, then CA keys, each listed and fetched from the host), then sign-on and the payment
            Intent slip = started(trade.get());
            assertEquals(SignOrderActivity.class.getName(), slip.getComponent().getClassName());
            // The reader must end up with exactly these AIDs and this CA key, and AppHolder.state
            // records the parameter version asserted below.
            assertEquals(new HashSet<>(Arrays.asList("A000000333010101", "A000000333010102")), reader.aids());
            assertEquals(Collections.singleton("A00000033302"), reader.caKeys());
            assertEquals("99999999", AppHolder.state.paramVersion);
            trade.pause().stop().destroy();
        } finally {
            // Removes the 40.00 payment and restores the card balance even when an assertion
            // fails.
            server.store.delete("pos_txns", "TXN_AMT", "40.00");
            card.put("balance", balance);
        }
    }

    /** A frame of the Bluetooth payment terminal: head, length, data, check byte. */
    private static byte[] frame(int... data) {
        // Nine framing bytes plus the data: five fixed head bytes, two zero bytes, at index 7 the
        // data length plus one, the data from index 8, and a last byte that is the negated byte
        // sum. For data 00 03 FA the sum is 253 and the check byte is 3, so data plus check add up
        // to 256, zero modulo 256.
        byte[] f = new byte[9 + data.length];
        f[0] = (byte) 0xc2; f[1] = 0x30; f[2] = 0x12; f[3] = 0x34; f[4] = 0x56;
        f[7] = (byte) (data.length + 1);
        int bcc = 0;
        for (int i = 0; i < data.length; i++) {
            f[8 + i] = (byte) data[i];
            bcc += data[i];
        }
        f[8 + data.length] = (byte) -bcc;
        return f;
    }

    private static BluetoothSocket terminalLink() throws IOException {
        // A new shadow RFCOMM socket on each call; the random UUID only satisfies the call.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66").createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    @Test
    public void theTerminalIdInputTakesTheAcknowledgementThenTheReply() throws Exception {
        BluetoothSocket socket = terminalLink();
        ShadowBluetoothSocket terminal = shadowOf(socket);
        BTPayServiceImpl pay = new BTPayServiceImpl();
        pay.startPayService(socket);
        boolean[] ok = new boolean[1];
        // The command blocks until the terminal answers, so it runs on its own thread while the
        // test plays the terminal.
        Thread command = new Thread(() -> ok[0] = pay.InputWTermId(1));
        command.start();
        // once the command is out, the terminal acknowledges it, then answers once the acknowledgement is read
        terminal.getOutputStreamSink().read(new byte[64]);
        terminal.getInputStreamFeeder().write(frame(0x00, 0x03, 0xFA));
        // Waits until the service has read the acknowledgement, so the reply isn't already queued
        // behind it when the acknowledgement is handled.
        while (socket.getInputStream().available() > 0) {
            Thread.sleep(10);
        }
        terminal.getInputStreamFeeder().write(frame(0x00, 0x03, 0x00));
        command.join(10000);
        // join gives up after 10 seconds; ok stays false if the command hasn't finished or has
        // failed.
        assertTrue(ok[0]);
    }

    @Test
    public void aCommandOnALinkThatDroppedFailsInsteadOfHanging() throws Exception {
        BluetoothSocket socket = terminalLink();
        // Swaps the shadow's input stream by reflection for one whose read and available both
        // throw, as a dropped link would.
        ReflectionHelpers.setField(shadowOf(socket), "inputStream", new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("link dropped");
            }

            @Override
            public int available() throws IOException {
                throw new IOException("link dropped");
            }
        });
        BTPayServiceImpl pay = new BTPayServiceImpl();
        pay.startPayService(socket);
        Thread command = new Thread(() -> pay.InputWTermId(1));
        // A daemon thread, so a command that does hang can't keep the test JVM running; the test
        // then fails on isAlive.
        command.setDaemon(true);
        command.start();
        command.join(10000);
        assertFalse(command.isAlive());
    }

    @Test
    public void aParameterDownloadLongerThanAFrameBufferGoesOutWhole() throws Exception {
        BluetoothSocket socket = terminalLink();
        ShadowBluetoothSocket terminal = shadowOf(socket);
        BTPayServiceImpl pay = new BTPayServiceImpl();
        pay.startPayService(socket);
        boolean[] ok = new boolean[1];
        // an AID list of 600 bytes: command 24 01, its length, the type, the data's length, the data
        Thread command = new Thread(() -> ok[0] = pay.PBOCDownloadPar(1, new byte[600]));
        Throwable[] failed = new Throwable[1];
        // An exception in the command thread is kept for the assertion instead of only being
        // printed.
        command.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        command.start();
        // Waits until bytes appear on the output or the command ends; if it ended early there is
        // nothing to answer.
        while (command.isAlive() && terminal.getOutputStreamSink().available() == 0) {
            Thread.sleep(10);
        }
        if (command.isAlive()) {
            // Nine framing bytes as frame() builds them, seven command bytes and the 600 data
            // bytes. readFully blocks until all have been written, so the reply goes back only
            // after the whole download is out.
            new DataInputStream(terminal.getOutputStreamSink()).readFully(new byte[9 + 7 + 600]);
            terminal.getInputStreamFeeder().write(frame(0x24, 0x01, 0x00));
        }
        command.join(10000);
        assertNull(failed[0]);
        assertTrue(ok[0]);
    }

    /** The phone's APN table (telephony provider), in SQLite as on the device, and the preferred APN as set. */
    public static class Carriers extends ContentProvider {
        /**
         * An in-memory database, as SQLiteDatabase.create(null) gives, living as long as this
         * provider instance.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        /**
         * The _id last passed as apn_id to update; null until then.
         */
        String preferred;

        @Override
        public boolean onCreate() {
            db.execSQL("create table carriers (_id integer primary key, apn text, type text)");
            // Two APN rows with ids 1 and 2; the test asks for 2.
            db.execSQL("insert into carriers values (1, '#777', 'default'), (2, 'cmnet', 'default')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path ending in /preferapn selects the row whose _id is the preferred one. While
            // nothing is preferred, String.valueOf gives "null", which matches no row. Other paths
            // use the caller's selection and arguments.
            return db.query("carriers", null, uri.getPath().endsWith("/preferapn") ? "_id=?" : selection,
                    uri.getPath().endsWith("/preferapn") ? new String[] {String.valueOf(preferred)} : args, null, null, order);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Takes apn_id from any update, whatever the uri or selection, and reports one row
            // changed.
            preferred = values.getAsString("apn_id");
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void thePreferredApnBecomesTheOneAskedFor() {
        // Registers the provider under the telephony authority, so content URIs of that authority
        // reach it.
        Carriers carriers = Robolectric.setupContentProvider(Carriers.class, "telephony");
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertTrue(ApnManager.updatePreferApn(screen, 2));
        assertEquals("2", carriers.preferred);
    }

    @Test
    public void aReaderFrameNumberedFrom0x8000UpIsRead() throws Exception {
        // data frame 0x8000 (reached after 4096 messages, as numbers go up by 8 each), one data byte 55
        byte[] wire = {0x02, 'D', (byte) 0x80, 0x00, 0x00, 0x01, 0x55, (byte) ('D' ^ 0x80 ^ 0x01 ^ 0x55), 0x03};
        CommandFrame frame = FrameUtil.readFrame(new ByteArrayInputStream(wire), 1000);
        // 0x8000 has its top bit set: read as a signed 16-bit value it would be -32768, so the
        // frame number must be read unsigned.
        assertEquals(0x8000, frame.getSequence());
    }
}
