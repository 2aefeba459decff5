// Stand-in for the Landi mPOS SDK's PBOC (IC card) callback com.landicorp.android.mpos.reader.PBOCStartListener;
// errors come through the inherited OnErrorListener.
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCStartListener extends OnErrorListener {
    void onPBOCStartSuccess(StartPBOCResult result);
}
