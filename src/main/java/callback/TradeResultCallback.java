package callback;

import app.bank.BatchInfo;

/** The end of an approved payment or void, with its batch data (for the slip). */
public interface TradeResultCallback {
    void onTradeSuccess(BatchInfo info);

    void onWithdrawSuccess(BatchInfo info);
}
