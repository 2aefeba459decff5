/*
 * Checks a payment notification carried in the INP_DAT node of the current message. It reads the
 * notification fields and returns -1 when INP_DAT or any of several required fields is absent. It
 * then joins the fields in a fixed order and checks the HMAC field against that string with an MD5
 * signer keyed by the KEY field. It returns 0 only when that check passes, and nothing is written
 * back to the message.
 */
package com.brinofen.ptc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hctp.util.HiMD5SignUtil;
import com.brinofen.hctp.util.HiSignUtil;
import com.brinofen.hctp.util.StringUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

public class GetNotifyMessage {
	
	private static final int MD5TYPE = 1;//使用MD5签名
	private static final int RSATYPE = 2;//使用RSA签名
	
	public static int execute(HiATLParam param, HiMessageContext ctx)throws HiException{
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		
		HiETF inputData  = msg.getETFBody().getChildNode("INP_DAT");
		if(inputData==null){
			HiATCUtils.addMsg(ctx, "INPUT_DATA IS NULL");
			log.error("INPUT_DATA IS NULL");//log检查点
			return -1;
		}
		String MERC_ID=inputData.getChildValue("MERC_ID");//商家代码
		String ORD_NO=inputData.getChildValue("ORD_NO");//平台订单号
		String MERC_ORD_NO=inputData.getChildValue("MERC_ORD_NO");//商家订单号
		String MSG_CD=inputData.getChildValue("MSG_CD");//返回码
		String MSG_DAT=inputData.getChildValue("MSG_DAT");//返回描述
		String SIGN_TYP=inputData.getChildValue("SIGN_TYP");//签名方式
		// sType only feeds the failure log below, because verification uses the MD5 signer
		// whatever SIGN_TYP holds; any value other than exactly MD5, null included, selects
		// RSATYPE.
		int sType= MD5TYPE;
		if(!"MD5".equals(SIGN_TYP)){
			sType = RSATYPE;
		}
		String BUS_TYP=inputData.getChildValue("BUS_TYP");//业务类型
		String VER_NO=inputData.getChildValue("VER_NO");//版本号
		String ORD_AMT=inputData.getChildValue("ORD_AMT");//订单金额
		if(ORD_AMT==null){
			log.error("ORD_AMT IS NULL");//log检查点
			return -1;
		}
		String AMT_ITEM=inputData.getChildValue("AMT_ITEM");//金额明细
		// A missing AMT_ITEM is logged but not rejected, and it still joins SIGN_DATA, where Java
		// string concatenation writes a null field as the text null.
		if(AMT_ITEM==null){
			log.error("AMT_ITEM IS NULL");//log检查点
		}
		String SPL_CAP_CORG=inputData.getChildValue("SPL_CAP_CORG");//平台方资金渠道编码
		if(SPL_CAP_CORG==null){
			log.error("SPL_CAP_CORG IS NULL");//log检查点
			return -1;
		}
		String DLV_ADDR=inputData.getChildValue("DLV_ADDR");//收货地址
		String INV_TIT=inputData.getChildValue("INV_TIT");//发票抬头
		String MBL_NO=inputData.getChildValue("MBL_NO");//商户绑定手机号
		if(MBL_NO==null){
			log.error("MBL_NO IS NULL");//log检查点
			return -1;
		}
		String PE_ORD_NO=inputData.getChildValue("PE_ORD_NO");//电子订单号
		if(PE_ORD_NO==null){
			log.error("PE_ORD_NO IS NULL");//log检查点
			return -1;
		}
		String USR_PAY_DTTM=inputData.getChildValue("USR_PAY_DTTM");//用户支付时间
		if(USR_PAY_DTTM==null){
			log.error("USR_PAY_DTTM IS NULL");//log检查点
			return -1;
		}
		String RSV_FLD=inputData.getChildValue("RSV_FLD");//保留域
		
		String PAY_RSL=inputData.getChildValue("PAY_RSL");//支付结果
		if(PAY_RSL==null){
			log.error("PAY_RSL IS NULL");//log检查点
			return -1;
		}
		String HMAC=inputData.getChildValue("HMAC");//签名
		if(HMAC==null){
			log.error("HMAC IS NULL");//log检查点
			return -1;
		}
		String KEY=inputData.getChildValue("KEY");//存放生成的KEY
		/*
		 SIGN_DATA 用于验签的字符串，不含分隔符 
		 */
		
		String SIGN_DATA = MERC_ID+ORD_NO+MERC_ORD_NO+MSG_CD+MSG_DAT+SIGN_TYP+BUS_TYP+VER_NO+
		ORD_AMT+SPL_CAP_CORG+DLV_ADDR+INV_TIT+MBL_NO+PE_ORD_NO+USR_PAY_DTTM+RSV_FLD+
		PAY_RSL+AMT_ITEM;
		// SIGN_DATA joins the fields with no separator in the order above, so MERC_ID M1 followed
		// by ORD_NO O1 starts the string as M1O1, and changing that order changes the string being
		// verified. An empty or null KEY ends the check with -1 before any signing.
		if(StringUtil.isNull(KEY)){
			log.info("使用1（MD5）方式验签，key不能为空！");
			return -1;
		}else{
			HiSignUtil sg = new HiMD5SignUtil(KEY);
			boolean b = sg.verify(SIGN_DATA, HMAC);
			if(b){
			}
			else {
				log.info("================");
				log.info("验签失败！");
				log.info("================");
				log.info("SIGN_DATA:" + SIGN_DATA);
				log.info("sType:" + sType);
				log.info("HMAC:" + HMAC);
				return -1;
			}
		}
		
		return 0;
	}
}
