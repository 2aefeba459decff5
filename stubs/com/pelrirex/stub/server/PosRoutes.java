/*
 * The card-payment (mPOS) server "posApp" of the stand-in: one form-post endpoint (the path of
 * com.pos.core.AppConfig.serverUrl) that dispatches on the field "type" and answers in XML
 * (<message><returnCode>000000</returnCode>...</message>, lists as <respTxnData><rec>..</rec>..),
 * as net.HttpClientUtil / app.payment.XmlMapParser read it. Every request's "hmac" is checked the
 * way app.payment.PayConfig builds it: the app key before login, the merchant key (md5SecKey)
 * after. Merchants come from stubs/data/pos_merchants.json; the transactions are the ones the
 * payment host stand-in (PaymentHost) recorded.
 */
package com.pelrirex.stub.server;

import com.pelrirex.stub.pos.PaymentHost;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.payment.PayConfig;

final class PosRoutes {
    static final String PATH = "/webComm/posApp";
    static final String APK_PATH = "/webComm/download/TfTPos.apk";
    private static final Pattern PHONE = Pattern.compile("^1[3-8]\\d{9}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    private PosRoutes() {
    }

    static void register(ApiServer s) {
        try {
            PaymentHost.start(s.store);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.route(PATH, req -> {
            req.contentType = "text/xml; charset=utf-8";
            return xml(handle(s.store, req.params));
        });
        s.route(APK_PATH, req -> {
            req.contentType = "application/vnd.android.package-archive";
            return updateApk();
        });
    }

    /** The card-payment app's update package as the download serves it (a zip with a placeholder manifest). */
    static byte[] updateApk() throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("AndroidManifest.xml");
            entry.setTime(0);
            zip.putNextEntry(entry);
            for (int i = 0; i < 300; i++) {
                zip.write(("<!-- TfTPos update " + i + " -->\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static Map<String, Object> handle(Store store, Map<String, String> p) {
        String type = p.get("type");
        if (type == null) {
            return error("100099", "缺少交易类型");
        }
        switch (type) {
            case "UserLogIn":
                return login(store, p);
            case "Md5QryInfo":
                return md5Key(store, p);
            case "QryMerInfo":
                return merchantInfo(store, p);
            case "MsgCodChk":
                return sendCode(store, p);
            case "MusrRegister":
                return resetPassword(store, p);
            case "qryCrdTxn":
                return cardTransactions(store, p);
            case "QryTxnList":
                return transactionList(store, p);
            case "QryTxnDetail":
                return transactionDetail(store, p);
            case "UpTxnImg":
                return uploadSlip(store, p);
            default:
                return error("100098", "不支持的交易类型");
        }
    }

    // ---- before login: signed with the app key ----

    private static Map<String, Object> login(Store store, Map<String, String> p) {
        if (!signedWith(p, "characterSet+signType+type+version+merchantId+requestId +oprTyp+mobilelNo+logPassWord",
                PayConfig.MD5_KEY)) {
            return error("100010", "签名错误");
        }
        Map<String, Object> m = store.find("pos_merchants", "mobilelNo", p.get("mobilelNo"));
        if (m == null) {
            return error("100001", "该手机号未注册");
        }
        String pwd = p.get("logPassWord");
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20 || !pwd.equals(m.get("password"))) {
            return error("100002", "登录密码错误");
        }
        Map<String, Object> r = ok();
        for (String k : new String[]{"mercSts", "mercId", "mercNm", "stlOAc", "trmNo", "capCorg"}) {
            r.put(k, m.get(k));
        }
        return r;
    }

    private static Map<String, Object> md5Key(Store store, Map<String, String> p) {
        if (!signedWith(p, "characterSet+signType+type+version+merchantId+requestId +mobilelNo+mercId", PayConfig.MD5_KEY)) {
            return error("100010", "签名错误");
        }
        Map<String, Object> m = store.find("pos_merchants", "mobilelNo", p.get("mobilelNo"));
        if (m == null || !String.valueOf(m.get("mercId")).equals(p.get("mercId"))) {
            return error("100001", "商户不存在");
        }
        Map<String, Object> r = ok();
        r.put("md5SecKey", m.get("md5SecKey"));
        return r;
    }

    private static Map<String, Object> merchantInfo(Store store, Map<String, String> p) {
        if (!signedWith(p, "characterSet+signType+type+version+merchantId+requestId +mobilelNo", PayConfig.MD5_KEY)) {
            return error("100010", "签名错误");
        }
        Map<String, Object> m = store.find("pos_merchants", "mobilelNo", p.get("mobilelNo"));
        if (m == null) {
            return error("100001", "商户不存在");
        }
        Map<String, Object> r = ok();
        r.put("mercSts", m.get("mercSts"));
        r.put("mercNm", m.get("mercNm"));
        return r;
    }

    private static Map<String, Object> sendCode(Store store, Map<String, String> p) {
        if (!signedWith(p, "characterSet+signType+type+version+merchantId+requestId +oprTyp+mobilelNo", PayConfig.MD5_KEY)) {
            return error("100010", "签名错误");
        }
        String mobile = p.get("mobilelNo");
        if (mobile == null || !PHONE.matcher(mobile).matches()) {
            return error("100003", "手机号格式错误");
        }
        if (store.find("pos_merchants", "mobilelNo", mobile) == null) {
            return error("100001", "该手机号未注册");
        }
        store.delete("pos_sms", "mobilelNo", mobile);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("mobilelNo", mobile);
        row.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        store.insert("pos_sms", row);
        return ok();
    }

    private static Map<String, Object> resetPassword(Store store, Map<String, String> p) {
        if (!signedWith(p, "characterSet+signType+type+version+merchantId+requestId +oprTyp+mobilelNo+passWord+repassWord+verCod",
                PayConfig.MD5_KEY)) {
            return error("100010", "签名错误");
        }
        String mobile = p.get("mobilelNo");
        Map<String, Object> m = store.find("pos_merchants", "mobilelNo", mobile);
        if (m == null) {
            return error("100001", "该手机号未注册");
        }
        Map<String, Object> sms = store.find("pos_sms", "mobilelNo", mobile);
        if (sms == null || !String.valueOf(sms.get("code")).equals(p.get("verCod"))) {
            return error("100004", "验证码错误");
        }
        String pwd = p.get("passWord");
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
            return error("100005", "密码须为6-20位");
        }
        if (!pwd.equals(p.get("repassWord"))) {
            return error("100006", "两次输入的密码不一致");
        }
        m.put("password", pwd);
        store.delete("pos_sms", "mobilelNo", mobile);
        return ok();
    }

    // ---- after login: signed with the merchant key ----

    private static Map<String, Object> merchantOf(Store store, Map<String, String> p) {
        return store.find("pos_merchants", "mercId", p.get("merchantId"));
    }

    private static Map<String, Object> cardTransactions(Store store, Map<String, String> p) {
        Map<String, Object> m = merchantOf(store, p);
        if (m == null || !signedWith(p, "characterSet+signType+type+version+merchantId+requestId+trmNo+mobilelNo+cardNo+txnDt",
                String.valueOf(m.get("md5SecKey")))) {
            return error("100010", "签名错误");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : store.findAll("pos_txns", "CRD_NO", p.get("cardNo"))) {
            if ("S".equals(t.get("TXN_STS")) && "MIX2020".equals(t.get("TXN_CD"))
                    && String.valueOf(t.get("trmNo")).equals(p.get("trmNo"))
                    && String.valueOf(t.get("TXN_TM")).startsWith(String.valueOf(p.get("txnDt")))) {
                rows.add(t);
            }
        }
        Map<String, Object> r = ok();
        r.put("respTxnData", rows);
        return r;
    }

    private static Map<String, Object> transactionList(Store store, Map<String, String> p) {
        Map<String, Object> m = merchantOf(store, p);
        if (m == null || !signedWith(p, "characterSet+signType+type+version+merchantId+requestId +startDt+endDT+trmNo+mobilelNo+txnCd+txnSts+cardNo+pageNo+recNum",
                String.valueOf(m.get("md5SecKey")))) {
            return error("100010", "签名错误");
        }
        String start = p.get("startDt") == null ? "" : p.get("startDt");
        String end = p.get("endDT") == null ? "99999999" : p.get("endDT");
        String txnCd = p.get("txnCd");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> t : store.findAll("pos_txns", "trmNo", p.get("trmNo"))) {
            String day = String.valueOf(t.get("TXN_TM")).substring(0, 8);
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0
                    && (txnCd == null || txnCd.isEmpty() || txnCd.equals(t.get("TXN_CD")))) {
                all.add(t);
            }
        }
        int page = parse(p.get("pageNo"), 1);
        int size = Math.max(1, parse(p.get("recNum"), 50));
        int from = Math.min(all.size(), (page - 1) * size);
        Map<String, Object> r = ok();
        r.put("totRecNum", String.valueOf(all.size()));
        r.put("pageNo", String.valueOf(page));
        r.put("pageCnt", String.valueOf((all.size() + size - 1) / size));
        r.put("respTxnData", all.subList(from, Math.min(all.size(), from + size)));
        return r;
    }

    private static Map<String, Object> transactionDetail(Store store, Map<String, String> p) {
        Map<String, Object> m = merchantOf(store, p);
        if (m == null || !signedWith(p, "characterSet+signType+type+version+merchantId+requestId+logNo",
                String.valueOf(m.get("md5SecKey")))) {
            return error("100010", "签名错误");
        }
        Map<String, Object> t = store.find("pos_txns", "LOG_NO", p.get("logNo"));
        if (t == null) {
            return error("100007", "交易不存在");
        }
        Map<String, Object> r = ok();
        r.put("mercNm", m.get("mercNm"));
        r.put("merchantId", m.get("mercId"));
        r.put("trmNo", t.get("trmNo"));
        r.put("cardNo", t.get("CRD_NO"));
        r.put("txnCd", t.get("TXN_CD"));
        r.put("txnSts", t.get("TXN_STS"));
        r.put("txnAmt", t.get("TXN_AMT"));
        r.put("batNo", t.get("BAT_NO"));
        r.put("voucherNo", t.get("CSEQ_NO"));
        r.put("authNo", t.get("AUTH_NO"));
        r.put("refNo", t.get("LOG_NO"));
        r.put("ctxnDt", String.valueOf(t.get("TXN_TM")).substring(0, 8));
        r.put("ctxnTm", String.valueOf(t.get("TXN_TM")).substring(8));
        r.put("acq", m.get("capCorg"));
        r.put("signFlg", t.containsKey("slip") ? t.get("slip") : "00");
        r.put("email", t.get("email") == null ? "" : t.get("email"));
        return r;
    }

    private static Map<String, Object> uploadSlip(Store store, Map<String, String> p) {
        Map<String, Object> m = merchantOf(store, p);
        if (m == null || !signedWith(p, "characterSet+signType+type+version+merchantId+requestId +imgTyp+trmNO+orderId+slipImgData+slipSignFlag+sendMailFlag+recSlipMail",
                String.valueOf(m.get("md5SecKey")))) {
            return error("100010", "签名错误");
        }
        if (p.get("slipImgData") == null || p.get("slipImgData").isEmpty()) {
            return error("100008", "签购单图片为空");
        }
        // the order id ends with the transaction's terminal (8), batch (6) and trace (6) numbers
        String order = String.valueOf(p.get("orderId"));
        Map<String, Object> t = null;
        for (Map<String, Object> txn : store.findAll("pos_txns", "trmNo", p.get("trmNO"))) {
            if (order.endsWith("" + txn.get("trmNo") + txn.get("BAT_NO") + txn.get("CSEQ_NO"))) {
                t = txn;
            }
        }
        if (t == null) {
            return error("100007", "交易不存在");
        }
        t.put("slip", p.get("slipSignFlag"));
        t.put("email", p.get("recSlipMail"));
        Map<String, Object> row = new LinkedHashMap<>();
        for (String k : new String[]{"orderId", "trmNO", "imgTyp", "slipSignFlag", "sendMailFlag", "recSlipMail"}) {
            row.put(k, p.get(k));
        }
        row.put("imageLength", p.get("slipImgData").length());
        store.insert("pos_slips", row);
        return ok();
    }

    // ---- helpers ----

    private static boolean signedWith(Map<String, String> p, String fields, String key) {
        String hmac = p.get("hmac");
        return hmac != null && hmac.equals(PayConfig.signParamsWithKey(p, fields, key));
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("returnCode", "000000");
        r.put("message", "成功");
        return r;
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("returnCode", code);
        r.put("message", message);
        return r;
    }

    @SuppressWarnings("unchecked")
    static String xml(Map<String, Object> fields) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><message>");
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            sb.append('<').append(e.getKey()).append('>');
            if (e.getValue() instanceof List) {
                for (Map<String, Object> rec : (List<Map<String, Object>>) e.getValue()) {
                    sb.append("<rec>");
                    for (Map.Entry<String, Object> f : rec.entrySet()) {
                        sb.append('<').append(f.getKey()).append('>').append(escape(f.getValue()))
                                .append("</").append(f.getKey()).append('>');
                    }
                    sb.append("</rec>");
                }
            } else {
                sb.append(escape(e.getValue()));
            }
            sb.append("</").append(e.getKey()).append('>');
        }
        return sb.append("</message>").toString();
    }

    private static String escape(Object v) {
        return v == null ? "" : String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
