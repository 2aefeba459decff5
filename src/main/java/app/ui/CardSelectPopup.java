/*
 * Full-screen popup that lists a card's transaction records and hands back the one the user
 * picked. showCards wraps the records in a TransactionAdapter and shows the map's "cardNo" as the
 * title. On confirm, onClick reads the adapter's items, passes the chosen record to the
 * SelectCallback and closes. Cancel closes the popup and also finishes the host activity when it
 * is a TradeCancelNextActivity. showCards and setCallback must both run before confirm is tapped,
 * because onClick uses cardAdapter and callback with no null checks.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import app.receipt.CardResultView;
import com.pos.activity.TradeCancelNextActivity;
import com.pos.utils.AppUtils;

import java.util.List;
import java.util.Map;

import app.codec.StringResources;

public class CardSelectPopup extends PopupWindow implements OnClickListener {
    private CardResultView layout = null;
    private Activity activity;
    TransactionAdapter cardAdapter = null;

    SelectCallback callback = null;

    public CardSelectPopup(Activity a) {
        super();
        layout = new CardResultView(a);
        activity = a;
        setContentView(layout);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);

        setOutsideTouchable(false);
        bindListeners();
    }

    /**
     * Each call builds a new adapter, so selections made in an earlier list are dropped.
     */
    public void showCards(List<Map<String, String>> records, Map<String, String> cardInfo) {
        cardAdapter = new TransactionAdapter(activity, records);
        layout.listView.setAdapter(cardAdapter);
        layout.title.setText(cardInfo.get("cardNo"));
    }

    private void bindListeners() {
        layout.confirmButton.setOnClickListener(this);
        layout.cancelButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == 540675) {
            // cancel
            dismiss();
            if (activity instanceof TradeCancelNextActivity) {
                activity.finish();//撤销输入卡号界面
            }
        } else if (v.getId() == 540676) {
            // confirm: pass on the first record flagged as selected
            for (Map<String, String> record : cardAdapter.getItems()) {
                if (record.get("flag").equals("true")) {
                    callback.callbackHashMap(record);
                    dismiss();
                    return;
                }
            }
            // Reached when the list is empty or no record has "flag" equal to "true"; the popup
            // stays open so the user can choose.
            AppUtils.showToast(activity, StringResources.getSelectTransactionPrompt());
        }
    }

    public void setCallback(SelectCallback value) {
        callback = value;
    }

    public interface SelectCallback {
        public void callbackHashMap(Map<String, String> value);
    }
}
