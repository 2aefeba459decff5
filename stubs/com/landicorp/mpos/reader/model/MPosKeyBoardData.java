// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosKeyBoardData: which key ended a keyboard wait.
package com.landicorp.mpos.reader.model;

public class MPosKeyBoardData {
    private boolean inputConfirm;
    private boolean inputCancle;
    private boolean timeOut;

    public boolean isInputConfirm() {
        return inputConfirm;
    }

    public void setInputConfirm(boolean inputConfirm) {
        this.inputConfirm = inputConfirm;
    }

    public boolean isInputCancle() {
        return inputCancle;
    }

    public void setInputCancle(boolean inputCancle) {
        this.inputCancle = inputCancle;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }

}
