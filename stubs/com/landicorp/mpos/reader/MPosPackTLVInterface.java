// Stand-in for the Landi mPOS SDK's interface of parameters that pack themselves as TLV elements.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.util.BERTLV;

import java.util.List;

public interface MPosPackTLVInterface {
    List<BERTLV> toTLVs() throws Exception;
}
