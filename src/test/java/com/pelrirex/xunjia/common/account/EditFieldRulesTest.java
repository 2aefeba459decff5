/*
 * Checks EditPersonalDataEditActivity, opened by intent with a type number, an initial value and a
 * title. Each check types into etInfo and taps ivTitleRight. refuses counts a case as refused only
 * if the alert text shows and the screen stays open. An accepted value finishes the screen with
 * result 10 and the value in the "info" extra.
 */
package com.pelrirex.xunjia.common.account;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelrirex.xunjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks of the one-field editor (personal data, amounts, ID card) before it hands the value back. */
@RunWith(RobolectricTestRunner.class)
public class EditFieldRulesTest {

    @Test
    public void emptyTooSmallAndBadIdCardAreRefused() throws InterruptedException {
        // type 9 is an amount of at least 100
        Activity amount = editor(9, "");
        assertTrue(refuses(amount, "", R.string.input_not_empty));
        // 99 is one below the minimum of 100, so the small-amount message shows.
        assertTrue(refuses(amount, "99", R.string.small_money_error));
        // type 16 is an ID card number
        Activity idCard = editor(16, "");
        // This 18-character number is refused, while the one below, which differs only in its last
        // character, is accepted.
        assertTrue(refuses(idCard, "110105194912310021", R.string.idcard_error));
        submit(idCard, "11010519491231002X");
        assertTrue(idCard.isFinishing());
        assertEquals(10, shadowOf(idCard).getResultCode());
        assertEquals("11010519491231002X", shadowOf(idCard).getResultIntent().getStringExtra("info"));
    }

    @Test
    public void amountBeyondTenDigitsIsRefused() throws InterruptedException {
        Activity amount = editor(9, "");
        // An 11-digit amount is refused with the same message as one that is too small.
        assertTrue(refuses(amount, "10000000000", R.string.small_money_error));
    }

    private static Activity editor(int type, String info) {
        return Robolectric.buildActivity(EditPersonalDataEditActivity.class,
                EditPersonalDataEditActivity.createIntent(RuntimeEnvironment.getApplication(), type, info, "编辑")).setup().get();
    }

    private static void submit(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.etInfo)).setText(text);
        editor.findViewById(R.id.ivTitleRight).performClick();
    }

    /**
     * Both the alert and the still-open screen are needed, since an accepted value would finish
     * the editor.
     */
    private static boolean refuses(Activity editor, String text, int message) throws InterruptedException {
        submit(editor, text);
        return alertShows(editor, string(message)) && !editor.isFinishing();
    }
}
