/*
 * Holds merchant number, merchant name and terminal number and packs them into BER-TLV items under
 * tags FF51, FF52 and FF53 through MPosPackTLVInterface.
 */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.MPosPackTLVInterface;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosTerminalInfo implements MPosPackTLVInterface{
	private String merchantNO;
	private String merchantName;
	private String terminalNO;

	public String getMerchantNO() {
		return merchantNO;
	}

	public void setMerchantNO(String merchantNO) {
		this.merchantNO = merchantNO;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getTerminalNO() {
		return terminalNO;
	}

	public void setTerminalNO(String terminalNO) {
		this.terminalNO = terminalNO;
	}

	@Override
	public List<BERTLV> toTLVs() throws Exception{
		// Null fields are skipped, so the list keeps tag order but may hold fewer than three items
		// or none.
		List<BERTLV> list = new ArrayList<BERTLV>();
		// Numbers are encoded as US-ASCII, where String.getBytes turns any non-ASCII character
		// into '?'; the name uses the charset BasicReader.getCharset returns.
		if(merchantNO!=null)list.add(new BERTLV("FF51", merchantNO.getBytes("US-ASCII")));
		if(merchantName!=null)list.add(new BERTLV("FF52", merchantName.getBytes(BasicReader.getCharset())));
		if(terminalNO!=null)list.add(new BERTLV("FF53", terminalNO.getBytes("US-ASCII")));
		return list;
	}
}
