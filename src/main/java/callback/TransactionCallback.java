package callback;

import app.bank.BatchInfo;

/** Progress and results of a card transaction, from the trade controller to its presenter. */
public interface TransactionCallback extends TradeResultCallback {
    /** A step of the reader (0 searching, 1 list, 2 connected, 3 ready). */
    void onStatusCode(int statusCode);

    void onCode(int code, String message);

    void onDetail(int code, String detail);

    void onFlag(boolean flag);

    /** A card number read for a void (to look up its transactions). */
    void onMessage(String cardNo);
}
