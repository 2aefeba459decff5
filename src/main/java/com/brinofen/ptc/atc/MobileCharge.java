/*
 * Submits a mobile top-up token payment. It reads order, goods and server fields from the INP_DAT
 * node and returns -1 as soon as a required one is null. It then configures an IPOSClient from a
 * merchant profile file, fills a token-pay transaction with the input plus fixed flags, and posts
 * it over HTTP to the ips/APITrans2 path on HOST:PORT. The returned code and session id are
 * written as MSG_CD and SESS_ID under a new OUT_DAT node, and any exception during setup or
 * submission is logged and turned into -1.
 */
package com.brinofen.ptc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.exception.HiException;
import com.brinofen.hctp.iposm.HiTokenPayResponse;
import com.brinofen.hctp.iposm.HiTokenPayTransaction;
import com.brinofen.hctp.iposm.IPOSClient;
import com.brinofen.hctp.util.HiUtils;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.File;

public class MobileCharge {
	public static int execute(HiATLParam param, HiMessageContext ctx)throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		
		HiETF body = msg.getETFBody();
		
		HiETF inputData  = body.getChildNode("INP_DAT");
		if(inputData==null){
			HiATCUtils.addMsg(ctx, "INPUT_DATA IS NULL");
			log.error("INPUT_DATA IS NULL");//log检查点
			return -1;
		}
		String ORD_AMT=inputData.getChildValue("ORD_AMT");//订单金额
		if(ORD_AMT==null){
			log.error("ORD_AMT IS NULL");//log检查点
			return -1;
		}
		String CCY=inputData.getChildValue("CCY");//币种
		if(CCY==null){
			log.error("CCY IS NULL");//log检查点
			return -1;
		}
		String MERC_ID=inputData.getChildValue("MERC_ID");//商家代码
		if(MERC_ID==null){
			log.error("MERC_ID IS NULL");//log检查点
			return -1;
		}
		String ORD_DT=inputData.getChildValue("ORD_DT");//订单时间
		if(ORD_DT==null){
			log.error("ORD_DT IS NULL");//log检查点
			return -1;
		}
		String MERC_ORD_NO=inputData.getChildValue("MERC_ORD_NO");//商家订单号
		if(MERC_ORD_NO==null){
			log.error("MERC_ORD_NO IS NULL");//log检查点
			return -1;
		}
		String VLD_NUM=inputData.getChildValue("VLD_NUM");//订单有效期限
		if(VLD_NUM==null){
			log.error("VLD_NUM IS NULL");//log检查点
			return -1;
		}
		String VLD_UNIT=inputData.getChildValue("VLD_UNIT");//订单有效期限单位
		if(VLD_UNIT==null){
			log.error("VLD_UNIT IS NULL");//log检查点
			return -1;
		}
		String GOODS_DESC=inputData.getChildValue("GOODS_DESC");//商品描述
		if(GOODS_DESC==null){
			log.error("GOODS_DESC IS NULL");//log检查点
			return -1;
		}
		String GOODS_NO=inputData.getChildValue("GOODS_NO");//商品代码
		if(GOODS_NO==null){
			log.error("GOODS_NO IS NULL");//log检查点
			return -1;
		}
		String GOODS_NM=inputData.getChildValue("GOODS_NM");//商品名称
		if(GOODS_NM==null){
			log.error("GOODS_NM IS NULL");//log检查点
			return -1;
		}
		String RTN_FLD=inputData.getChildValue("RTN_FLD");//回传域
		if(RTN_FLD==null){
			log.error("RTN_FLD IS NULL");//log检查点
			return -1;
		}
		// USR_ID is the only input not checked here, and it is passed to setUserToken as is,
		// possibly null.
		String USR_ID=inputData.getChildValue("USR_ID");//用户ID
		String HOST=inputData.getChildValue("HOST");//服务器IP
		if(HOST==null){
			log.error("HOST IS NULL");//log检查点
			return -1;
		}
		String PORT=inputData.getChildValue("PORT");//服务器端口
		if(PORT==null){
			log.error("PORT IS NULL");//log检查点
			return -1;
		}
		
		/* 返回码   */
		String resultCode="";
		/* 会话ID   */
		String sessionId="";
		try {
			IPOSClient pesclient = new IPOSClient();
			// The profile path is resolved under the HWORKDIR environment variable, falling back
			// to the current directory, so with HWORKDIR unset the client reads
			// ./app/pes/conf/merchantprofile.xml.
			String dir = System.getenv("HWORKDIR");
			System.out.println("workDir="+dir);
			if(dir==null)  dir = ".";
			
			pesclient.init(new File(dir+"/app/pes/conf/merchantprofile.xml"));
			log.info("/app/pes/conf/merchantprofile.xml");
			
			HiTokenPayTransaction tran = pesclient.getTokenPayTransaction(); 

			// MERC_ID was already checked for null above, so this guard always passes.
			if (MERC_ID != null){
				tran.setMerchantId(MERC_ID);
			}
			// These flags are the same for every request, and only the values taken from INP_DAT
			// vary between calls.
			tran.setAllowNote("0");//允许充值手机
			tran.setAmount(ORD_AMT);//金额
			tran.setAuthorizeMode("WEB");//授权方式
			tran.setBanks("1");//银行编号
			tran.setCurrency(CCY);//货币
			tran.setDeliverFlag("0");//送货服务
			tran.setInvoiceFlag("0");//发票服务
			tran.setOrderDate(ORD_DT);//交易时间
			tran.setOrderId(MERC_ORD_NO);//交易流水号
			tran.setPageStyle("1");//入口选择
			tran.setPeriod(VLD_NUM);//交易有效期数值
			tran.setPeriodUnit(VLD_UNIT);//交易有效期单位
			tran.setProductDesc(GOODS_DESC);//商品描述
			tran.setProductId(GOODS_NO);//商品代码
			tran.setProductName(GOODS_NM);//商品名称
			tran.setReserved(RTN_FLD);//回传域
			tran.setUserToken(USR_ID);//用户标识
			
			log.info("orderDate:["+ORD_DT+"]");//log检查点
			HiTokenPayResponse response = tran.submit("http://"+HOST+":"+PORT+"/ips/APITrans2");
			log.info("TranResponse:[" + response + "]");//log检查点
			// A return code other than 000000 is only logged, so execution falls through, stores
			// that code in OUT_DAT and returns 0. Callers must read MSG_CD to tell success from
			// failure.
			if (response != null) {
				String msgcode = response.getReturnCode();
				if (!msgcode.equals("000000")) {
					
					log.info("================================");//log检查点
					log.info("交易失败");//log检查点
					log.info("返回码:" + msgcode + ":"
							+ HiUtils.getMessage(msgcode));//log检查点
					log.info("错误信息："
							+ response.getErrorMessage());//log检查点
					log.info("================================");//log检查点
					if(msgcode==null){
						return -1;
					}
				} else {
					log.info("================");//log检查点
					log.info("交易成功");//log检查点
					log.info("返回码:" + msgcode + ":"
							+ HiUtils.getMessage(msgcode));//log检查点
					log.info("================");//log检查点
				}

			}
			
			// If submit returned null, these calls throw a NullPointerException, which the catch
			// below turns into -1.
			log.info("returnCode："+ response.getReturnCode());//log检查点
			log.info("SessionId："+ response.getSessionId());//log检查点
			System.out.println("returnCode1:"+ response.getReturnCode());//log检查点
			System.out.println("sessionId11:"+ response.getSessionId());//log检查点
			resultCode = response.getReturnCode();
			sessionId = response.getSessionId();
		} catch (Exception e) {
			
			// Catching Exception covers profile loading, network and null-response failures alike,
			// and the stack trace goes to standard output rather than to the message log.
			log.info("交易异常:" + e.getMessage());//log检查点
			e.printStackTrace(System.out);
			return -1;
		}
		
		
		// OUT_DAT is added and then looked up again, and the method returns -1 if that lookup
		// finds no node.
		body.addNode("OUT_DAT");
		if(body.getChildNode("OUT_DAT")==null){
			return -1;
		}
		body.getChildNode("OUT_DAT").setChildValue("MSG_CD", resultCode);
		body.getChildNode("OUT_DAT").setChildValue("SESS_ID", sessionId);
		System.out.println("returnCode:"+resultCode);//log检查点
		System.out.println("sessionId:"+sessionId);//log检查点
		return 0;
	}
}
