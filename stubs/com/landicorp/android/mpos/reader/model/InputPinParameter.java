// Stand-in for the Landi mPOS SDK class com.landicorp.android.mpos.reader.model.InputPinParameter: a PIN entry request (card, amount, seconds).
package com.landicorp.android.mpos.reader.model;

public class InputPinParameter {
    private String cardNO;
    private String amount;
    private long timeout;

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

}
