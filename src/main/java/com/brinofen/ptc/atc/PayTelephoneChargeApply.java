/*
 * Sends a signed key=value request to a configured URL and copies selected response fields into
 * the message body. All keys, values, target names, the signing key and the URL come from the
 * step's parameters. It returns -1 when the response signature check fails and 0 otherwise, and an
 * IOException is rethrown as a HiException.
 */
package com.brinofen.ptc.atc;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class PayTelephoneChargeApply {
	
	public static int execute(HiATLParam param, HiMessageContext ctx)throws HiException{
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);

		HiETF body = msg.getETFBody();
		String rqKeys = HiArgUtils.getStringNotNull(param, "rqKeys");
		// Commons-lang split treats each character of the second argument as a separator, so both
		// backslash and pipe split here and empty tokens are dropped. Keys and values pair by
		// index, so RQ_VALUE needs at least as many entries as RQ_KEY.
		String[] RQ_KEY = StringUtils.split(rqKeys, "\\|");
		String rqValues = HiArgUtils.getStringNotNull(param, "rqValues");
		 String[] RQ_VALUE=StringUtils.split(rqValues, "\\|"); 
		String rpKeys = HiArgUtils.getStringNotNull(param, "rpKeys");
		String[] RP_KEY = StringUtils.split(rpKeys, "\\|");
		String rpNames = HiArgUtils.getStringNotNull(param, "rpNames");
		String[] RP_VALUE = StringUtils.split(rpNames, "\\|");
		String signKey = HiArgUtils.getStringNotNull(param, "signKey");
		String url = HiArgUtils.getStringNotNull(param, "url");
		StringBuffer signRq = new StringBuffer();
		StringBuffer sendBuf = new StringBuffer();
		// With rqKeys a|b and rqValues 1|2, this builds a=1&&b=2 to send and 12 to sign, and the
		// hmac pair is prepended afterwards.
		for(int i=0;RQ_KEY!=null && i<RQ_KEY.length;i++){
			if(i!=0){
				sendBuf.append("&&");
			}
			sendBuf.append(RQ_KEY[i]+"="+RQ_VALUE[i]);
			signRq.append(RQ_VALUE[i]);
		}
		if(log.isInfoEnabled()){
			log.info("signRq"+signRq.toString());
			log.info("sendBuf"+sendBuf.toString());		
		}
		HiiposmUtil pesUtil;
		try {
			pesUtil = new HiiposmUtil();
			String sign = pesUtil.MD5Sign(signRq.toString(), signKey);
			sendBuf.insert(0, "hmac="+sign+"&&");
			String recvBuf = pesUtil.sendAndRecv(url,sendBuf.toString());
			String rhmac = pesUtil.getValue(recvBuf, "hmac");
			StringBuffer signRp = new StringBuffer();
			// Each response value is stored under the matching rpNames entry before the signature
			// is checked, so a failed check still leaves those values in the body.
			for(int i=0;RP_KEY!=null && i<RP_KEY.length;i++){
				String rpv = pesUtil.getValue(recvBuf, RP_KEY[i]);
				signRp.append(rpv);
				body.setChildValueBase(RP_VALUE[i], rpv);
			}
			if(log.isInfoEnabled()){
				log.info("recode："+pesUtil.getValue(recvBuf, "returnCode")+pesUtil.getValue(recvBuf, "message"));
				log.info("recvBuf："+signRp.toString());
			}
			if( !pesUtil.MD5Verify(signRp.toString(), rhmac, signKey)){
				log.info("MsgId:["+msg.getRequestId()+"], Verify Signature Failed.");
				return -1;
			}
		} catch (IOException e) {
			throw new HiException(e);
		}
		return 0;
	}

}
