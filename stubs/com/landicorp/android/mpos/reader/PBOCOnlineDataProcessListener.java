// Stand-in for the Landi mPOS SDK's PBOC (IC card) callback com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
// errors come through the inherited OnErrorListener.
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCOnlineDataProcessListener extends OnErrorListener {
    void onPBOCOnlineDataProcess(OnlineDataProcessResult result);
}
