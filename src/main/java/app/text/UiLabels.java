/*
 * Returns fixed Chinese UI strings for login, payment collection, transaction revocation and
 * query, and account actions, each from its own static getter.
 */
package app.text;

public final class UiLabels
{
    public static final String getWithdrawLabel() {
        // The two characters are separated by four spaces, so an equality check against the
        // unspaced word fails; getLoginButtonLabel is padded the same way.
        return "提    现";
    }
    
    public static final String getQueryingMessage() {
        return "正在查询, 请稍候...";
    }
    
    /**
     * Returns the year, month and day unit characters in that order; a new array is built on each
     * call, so a caller may change it without affecting other callers.
     */
    public static final String[] getDateUnits() {
        return new String[] { "年", "月", "日" };
    }
    
    public static final String getLoginPhoneLabel() {
        return "登录手机号";
    }
    
    public static final String getLoginPasswordLabel() {
        return "登录密码";
    }
    
    public static final String getLoginButtonLabel() {
        return "登    录";
    }
    
    public static final String getRegisterLabel() {
        return "免费注册";
    }
    
    public static final String getResetPasswordLabel() {
        return "重置密码";
    }
    
    public static final String getLoggingInMessage() {
        return "正在登录, 请稍候...";
    }
    
    public static final String getCollectPaymentLabel() {
        return "交易收款";
    }
    
    /**
     * Says funds arrive one working day later; pairs by name with getCollectPaymentLabel.
     */
    public static final String getCollectPaymentHint() {
        return "一个工作日后到账";
    }
    
    public static final String getRevokeTransactionLabel() {
        return "交易撤销";
    }
    
    public static final String getRevokeTransactionHint() {
        return "当日的收款交易撤销";
    }
    
    public static final String getQueryTransactionLabel() {
        return "交易查询";
    }
    
    public static final String getQueryTransactionHint() {
        return "可按照交易条件查询交易记录";
    }
    
    public static final String getActivateLabel() {
        return "点击开通";
    }
    
    public static final String getChangePasswordLabel() {
        return "修改密码";
    }
    
    public static final String getLogoutLabel() {
        return "退出登录";
    }
}
