/*
 * Callback for a successful encrypted track read, which also inherits the members of
 * OnErrorListener.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.OnErrorListener;

public interface GetTrackDataCipherRandomListener extends OnErrorListener {
	void onGetTrackDataCipherSucc(String ksn, String encTrack1, String encTrack2, String encTrack3, String random);
}
