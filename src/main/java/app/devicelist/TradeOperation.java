package app.devicelist;

/** The steps TradeController runs against the reader and the payment host. */
public enum TradeOperation {
    connect, getinfo, updateAid, login, reverse, inputcard, trade, tradeCancel, queryCard, icCard, magneticCARD
}
