// Stand-in for the Landi mPOS SDK enum com.landicorp.mpos.reader.model.DOLType: which data-object list is configured.
package com.landicorp.mpos.reader.model;

public enum DOLType {ONLINE_DOL, RESPONSE_DOL}
