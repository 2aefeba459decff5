// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter: the start of a qPBOC (offline) transaction.
package com.landicorp.mpos.reader.model;

public class MPosQPBOCStartTradeParameter {
    private String amount;
    private String date;
    private String time;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
