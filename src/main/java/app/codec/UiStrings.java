/*
 * Supplies the fixed Chinese user-facing text for the app: login and password-reset prompts,
 * transaction receipt and void titles, merchant and settlement labels, card-reader and Bluetooth
 * device prompts, signature prompts and network or server error messages. Each getter returns a
 * literal, so the text is changed here rather than at the call sites.
 */
package app.codec;

public class UiStrings {
    public static final String getNetworkErrorMessage() {return "网络异常，请检查网络";}
    public static final String getEnterPhoneMessage() {return "需输入注册手机号码";}
    public static final String getInvalidPhoneMessage() {return "需输入正确的注册手机号码";}
    public static final String getEnterPasswordMessage() {return "需输入登录密码";}
    /**
     * This text only states the 6 to 20 character rule; nothing in this class enforces it.
     */
    public static final String getPasswordLengthMessage() {return "请输入6-20位密码";}
    public static final String getReceiptTitle() {return "交易收款";}
    public static final String getConfirmSecurityMessage() {return "请输入登录密码确认交易安全";}
    /**
     * The spaces between the characters of the button labels are part of the text, so any code
     * comparing against these strings must keep them.
     */
    public static final String getConfirmButton() {return "确    定";}
    public static final String getCancelButton() {return "取    消";}
    public static final String getClearButton() {return "清    除";}
    public static final String getUsernameLabel() {return "用户名";}
    public static final String getPasswordLabel() {return "密  码";}
    public static final String getVoidTitle() {return "交易撤销";}
    public static final String getSubmittingMessage() {return "正在提交, 请稍候...";}
    public static final String getMerchantNameLabel() {return "商户名称";}
    public static final String getSettlementAccountLabel() {return "结算账户";}
    public static final String getDeviceStatusLabel() {return "设备状态";}
    public static final String getSearchButton() {return "查  找";}
    /**
     * The leading space is part of the returned text.
     */
    public static final String getBluetoothHint() {return " 打开手机蓝牙设备进行连接";}
    public static final String getSelectDeviceMessage() {return "请选择设备号";}
    public static final String getInsertCardMessage() {return "请插卡或刷卡";}
    public static final String getTerminalPasswordMessage() {return "请在设备终端上输入密码";}
    public static final String getDevicePasswordMessage() {return "请在设备上输入密码，并按确认键";}
    /**
     * A new array is built on every call, so a caller may change its copy without affecting
     * others; the four prompts run in order: scanning, choosing the device serial number,
     * inserting or swiping the card, entering the card PIN on the terminal.
     */
    public static final String[] getScanPrompts() {return new String[]{"扫描中....","选择设备系列号","请插入或者刷卡","请在设备终端上输入卡密码"};}
    public static final String getQueryingMessage() {return "正在查询交易记录";}
    public static final String getNoTransactionMessage() {return "未查找到交易记录";}
    public static final String getMerchantMismatchMessage() {return "商户与设备不匹配，拒绝连接！";}
    public static final String getAmountLimitMessage() {return "金额已达上限";}
    public static final String getAmountHint() {return "请输入金额";}
    public static final String getSettlementBankLabel() {return "结算银行";}
    public static final String getSignHereMessage() {return "请在此签名处，用正楷字体签名确认";}
    public static final String getPurchaseSuccessMessage() {return "消费成功";}
    public static final String getVoidSuccessMessage() {return "交易撤销成功";}
    public static final String getUploadingSignatureMessage() {return "正在上传签购单";}
    /**
     * The trailing space is part of the returned text.
     */
    public static final String getSignFirstMessage() {return "请先签名，再提交 ";}
    public static final String getInvalidEmailMessage() {return "需输入正确的电子邮箱";}
    public static final String getSelectRecordMessage() {return "请选择一条交易记录";}
    public static final String getServerErrorMessage() {return "无法连接服务器";}
    public static final String getRegisteredPhoneHint() {return "输入已注册的手机号";}
    /**
     * Returns the same text as getSmsCodeMessage.
     */
    public static final String getSmsCodeHint() {return "输入6位手机短信验证码";}
    public static final String getPasswordRuleMessage() {return "6-20位，数字、字母、符号";}
    public static final String getRepeatPasswordHint() {return "再次输入相同的密码";}
    public static final String getResetPasswordLabel() {return "重置密码";}
    public static final String getSmsCodeMessage() {return "输入6位手机短信验证码";}
    public static final String getRepeatPasswordPrompt() {return "请输入6-20位重复密码";}
    public static final String getPasswordMismatchMessage() {return "两次密码输入不一致";}
    public static final String getCodeSentMessage() {return "验证码已发送，请注意查收";}
}
