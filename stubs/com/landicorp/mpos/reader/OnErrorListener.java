// Stand-in for the Landi mPOS SDK's common error callback (com.landicorp.mpos.reader.OnErrorListener).
package com.landicorp.mpos.reader;

public interface OnErrorListener {
    void onError(int errorCode, String errorMessage);
}
