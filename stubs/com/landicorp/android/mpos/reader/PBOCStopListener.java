// Stand-in for the Landi mPOS SDK's PBOC (IC card) callback com.landicorp.android.mpos.reader.PBOCStopListener;
// errors come through the inherited OnErrorListener.
package com.landicorp.android.mpos.reader;


import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCStopListener extends OnErrorListener {
    void onPBOCStopSuccess();
}
