/*
 * Tests the v1 personal-data editor against the API server after signIn. open() builds
 * EditPersonalDataActivity with a fresh-load intent. Fields are changed in two ways: the one-field
 * editor, answered with receiveResult, and the lvChoices list of a choice dialog. Saving and
 * leaving go through a ConfirmDialog2 that confirmShown() checks by its text. The save test puts
 * the account's department and title back in finally, because the server keeps the saved profile
 * for later tests.
 */
package com.pelrirex.xunjia.account;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.texts;
import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.EditPersonalDataEditActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** v1 edit personal data: the profile is loaded, edited field by field, confirmed and saved. */
@RunWith(RobolectricTestRunner.class)
public class EditPersonalDataTest {

    /** Opens the screen for a fresh load; without the server time it asks to retry, as the user then does. */
    private static EditPersonalDataActivity open() throws InterruptedException {
        Intent intent = EditPersonalDataActivity.createIntent(RuntimeEnvironment.getApplication(), null, true);
        // The state is read before the first build. If it was -158, that first screen is dropped,
        // and a second one is built once the state has changed.
        boolean noServerTime = "-158".equals(UserSession.loginState);
        EditPersonalDataActivity edit = Robolectric.buildActivity(EditPersonalDataActivity.class, intent).setup().get();
        if (!noServerTime) return edit;
        waitFor(() -> !"-158".equals(UserSession.loginState));
        return Robolectric.buildActivity(EditPersonalDataActivity.class, intent).setup().get();
    }

    private static ConfirmDialog2 confirmShown(String text) {
        ConfirmDialog2 d = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        // Only the latest dialog is inspected, so the confirm must be the last dialog shown.
        assertTrue(d.isShowing() && texts(d.getWindow().getDecorView()).contains(text));
        return d;
    }

    @Test
    public void editPositionAndDepartmentThenSave() throws Exception {
        signIn("lvxingshe", "10001");
        Map<String, Object> account = ApiServer.start().store.find("accounts", "uid", "10001");
        // finally writes the seeded department and title back into the store's account row, even
        // if saveEdits fails, so later tests see them again.
        try {
            saveEdits();
        } finally {
            account.put("department", "计调部");
            account.put("title", "经理");
        }
    }

    private static void saveEdits() throws Exception {
        EditPersonalDataActivity edit = open();
        waitFor(() -> screen(edit).contains("计调部") && screen(edit).contains("经理"));
        // a text field opens the one-field editor with its current text; its answer fills the field
        edit.findViewById(R.id.itDepartment).performClick();
        Intent editor = shadowOf(edit).getNextStartedActivity();
        assertEquals(EditPersonalDataEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("计调部", editor.getStringExtra("info"));
        // The reply carries result code 10, type 2 and the new text; the assertion below expects
        // that text in the department field.
        shadowOf(edit).receiveResult(editor, 10, new Intent().putExtra("type", 2).putExtra("info", "外联部"));
        // the position is picked from the list
        edit.findViewById(R.id.itPosition).performClick();
        ListView positions = ShadowDialog.getLatestDialog().findViewById(R.id.lvChoices);
        // Picks position 2 of the choice list with a null view; the screen then shows 销售 as the
        // position.
        positions.performItemClick(null, 2, 2);
        assertTrue(screen(edit).contains("外联部") && screen(edit).contains("销售"));
        // saving asks first, then sends; the caller gets the profile back
        edit.findViewById(R.id.ivTitleRight).performClick();
        confirmShown("确定保存修改的资料吗？").getOkLayout().performClick();
        // The send happens only after OK and completes in the background, so the finish is polled.
        waitFor(edit::isFinishing);
        // A real save returns code 11 with the profile under return_profile_detial; leaving
        // without a change returns code 10 with no intent.
        assertEquals(11, shadowOf(edit).getResultCode());
        ProfileDetialData back = (ProfileDetialData) shadowOf(edit).getResultIntent().getSerializableExtra("return_profile_detial");
        assertEquals("外联部", back.userinfo.department);
        // the server keeps it
        EditPersonalDataActivity again = open();
        waitFor(() -> screen(again).contains("外联部") && screen(again).contains("销售"));
    }

    @Test
    public void leavingWithAndWithoutChanges() throws Exception {
        signIn("gongyingshang", "10002");
        EditPersonalDataActivity edit = open();
        waitFor(() -> screen(edit).contains("销售部"));
        // nothing changed: saving closes with result 10 and no profile
        edit.findViewById(R.id.ivTitleRight).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(10, shadowOf(edit).getResultCode());
        assertNull(shadowOf(edit).getResultIntent());
        // after an edit, back asks before dropping it
        EditPersonalDataActivity changed = open();
        waitFor(() -> screen(changed).contains("销售部"));
        changed.findViewById(R.id.itPosition).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvChoices)).performItemClick(null, 0, 0);
        changed.findViewById(R.id.ivBack).performClick();
        // Back alone leaves the screen open; only the confirm's OK finishes it, still with code
        // 10.
        assertTrue(!changed.isFinishing());
        confirmShown("资料已修改，确定放弃修改吗？").getOkLayout().performClick();
        assertTrue(changed.isFinishing());
        assertEquals(10, shadowOf(changed).getResultCode());
    }
}
