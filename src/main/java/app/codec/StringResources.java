package app.codec;

public class StringResources {

    /**
     * Spaces between the escapes are part of the value. getClearLabel, getConfirmLabel and
     * getCancelLabel put four spaces between their two characters, while getSearchLabel and
     * getPasswordLabel put two.
     */
    public static final String getClearLabel()                { return "\u6e05    \u9664"; }
    public static final String getSearchLabel()               { return "\u67e5  \u627e"; }
    /**
     * The leading space belongs to the string, so any equality check or trimming against this text
     * has to allow for it.
     */
    public static final String getOpenBluetoothPrompt()       { return " \u6253\u5f00\u624b\u673a\u84dd\u7259\u8bbe\u5907\u8fdb\u884c\u8fde\u63a5"; }
    public static final String getSelectDeviceNumberPrompt()  { return "\u8bf7\u9009\u62e9\u8bbe\u5907\u53f7"; }
    public static final String getInsertOrSwipeCardPrompt()   { return "\u8bf7\u63d2\u5361\u6216\u5237\u5361"; }
    public static final String getEnterPasswordOnTerminalPrompt() { return "\u8bf7\u5728\u8bbe\u5907\u7ec8\u7aef\u4e0a\u8f93\u5165\u5bc6\u7801"; }
    public static final String getEnterPasswordOnDevicePrompt()   { return "\u8bf7\u5728\u8bbe\u5907\u4e0a\u8f93\u5165\u5bc6\u7801\uff0c\u5e76\u6309\u786e\u8ba4\u952e"; }

    // Scanning status messages
    public static final String[] getScanStatusMessages() {
        // Returns a new four-element array on each call, so a caller may change its copy without
        // affecting other callers; only indices 0 to 3 are valid.
        return new String[] {
            "\u626b\u63cf\u4e2d....",           // Scanning...
            "\u9009\u62e9\u8bbe\u5907\u7cfb\u5217\u53f7",  // Select device serial
            "\u8bf7\u63d2\u5165\u6216\u8005\u5237\u5361",    // Please insert or swipe
            "\u8bf7\u5728\u8bbe\u5907\u7ec8\u7aef\u4e0a\u8f93\u5165\u5361\u5bc6\u7801"  // Enter card password
        };
    }

    /**
     * Declaring a static method final only stops a subclass from hiding it; it does not change
     * what the method returns.
     */
    public static final String getNetworkUnreachablePrompt()  { return "\u7f51\u7edc\u4e0d\u901a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc"; }
    public static final String getQueryingTransactionsMessage() { return "\u6b63\u5728\u67e5\u8be2\u4ea4\u6613\u8bb0\u5f55"; }
    public static final String getNoTransactionFoundMessage()  { return "\u672a\u67e5\u627e\u5230\u4ea4\u6613\u8bb0\u5f55"; }
    public static final String getSoftwareUpdateLabel()        { return "\u8f6f\u4ef6\u66f4\u65b0"; }
    public static final String getUpdateNowLabel()             { return "\u7acb\u5373\u66f4\u65b0"; }
    public static final String getMerchantMismatchMessage()    { return "\u5546\u6237\u4e0e\u8bbe\u5907\u4e0d\u5339\u914d\uff0c\u62d2\u7edd\u8fde\u63a5\uff01"; }
    public static final String getAmountLimitReachedMessage()  { return "\u91d1\u989d\u5df2\u8fbe\u4e0a\u9650"; }
    public static final String getEnterAmountPrompt()          { return "\u8bf7\u8f93\u5165\u91d1\u989d"; }
    public static final String getSettlementBankLabel()        { return "\u7ed3\u7b97\u94f6\u884c"; }
    public static final String getSignHerePrompt()             { return "\u8bf7\u5728\u6b64\u7b7e\u540d\u5904\uff0c\u7528\u6b63\u6977\u5b57\u4f53\u7b7e\u540d\u786e\u8ba4"; }
    public static final String getConsumeSuccessMessage()      { return "\u6d88\u8d39\u6210\u529f"; }
    public static final String getVoidSuccessMessage()         { return "\u4ea4\u6613\u64a4\u9500\u6210\u529f"; }
    public static final String getUploadingSignedOrderMessage() { return "\u6b63\u5728\u4e0a\u4f20\u7b7e\u8d2d\u5355"; }
    /**
     * The trailing space is part of the returned value.
     */
    public static final String getSignFirstPrompt()            { return "\u8bf7\u5148\u7b7e\u540d\uff0c\u518d\u63d0\u4ea4 "; }
    public static final String getValidEmailPrompt()           { return "\u9700\u8f93\u5165\u6b63\u786e\u7684\u7535\u5b50\u90ae\u7bb1"; }
    public static final String getSelectTransactionPrompt()    { return "\u8bf7\u9009\u62e9\u4e00\u6761\u4ea4\u6613\u8bb0\u5f55"; }
    public static final String getServerUnreachableMessage()   { return "\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668"; }
    public static final String getEnterRegisteredPhonePrompt() { return "\u8f93\u5165\u5df2\u6ce8\u518c\u7684\u624b\u673a\u53f7"; }
    public static final String getEnter6DigitSmsPrompt()       { return "\u8f93\u51656\u4f4d\u624b\u673a\u77ed\u4fe1\u9a8c\u8bc1\u7801"; }
    public static final String getNetworkErrorMessage()        { return "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc"; }
    public static final String getEnterRegPhonePrompt()        { return "\u9700\u8f93\u5165\u6ce8\u518c\u624b\u673a\u53f7\u7801"; }
    public static final String getValidRegPhonePrompt()        { return "\u9700\u8f93\u5165\u6b63\u786e\u7684\u6ce8\u518c\u624b\u673a\u53f7\u7801"; }
    public static final String getEnterLoginPasswordPrompt()   { return "\u9700\u8f93\u5165\u767b\u5f55\u5bc6\u7801"; }
    /**
     * The 6-20 range is written as plain ASCII between escapes, so editing the numbers needs no
     * escape changes.
     */
    public static final String getPassword6To20Prompt()        { return "\u8bf7\u8f93\u51656-20\u4f4d\u5bc6\u7801"; }
    public static final String getTransactionReceiptLabel()    { return "\u4ea4\u6613\u6536\u6b3e"; }
    public static final String getConfirmLoginPasswordPrompt() { return "\u8bf7\u8f93\u5165\u767b\u5f55\u5bc6\u7801\u786e\u8ba4\u4ea4\u6613\u5b89\u5168"; }
    public static final String getConfirmLabel()               { return "\u786e    \u5b9a"; }
    public static final String getCancelLabel()                { return "\u53d6    \u6d88"; }
    public static final String getUsernameLabel()              { return "\u7528\u6237\u540d"; }
    public static final String getPasswordLabel()              { return "\u5bc6  \u7801"; }
    public static final String getVoidTransactionLabel()       { return "\u4ea4\u6613\u64a4\u9500"; }
    /**
     * The comma, space and three dots are literal ASCII characters inside the value.
     */
    public static final String getSubmittingMessage()          { return "\u6b63\u5728\u63d0\u4ea4, \u8bf7\u7a0d\u5019..."; }
    public static final String getMerchantNameLabel()          { return "\u5546\u6237\u540d\u79f0"; }
    public static final String getSettlementAccountLabel()     { return "\u7ed3\u7b97\u8d26\u6237"; }
    public static final String getDeviceStatusLabel()          { return "\u8bbe\u5907\u72b6\u6001"; }
    /**
     * The value starts with the ASCII text 6-20 before the first escape.
     */
    public static final String getPasswordRulesPrompt()        { return "6-20\u4f4d\uff0c\u6570\u5b57\u3001\u5b57\u6bcd\u3001\u7b26\u53f7"; }
    public static final String getRepeatSamePasswordPrompt()   { return "\u518d\u6b21\u8f93\u5165\u76f8\u540c\u7684\u5bc6\u7801"; }
    public static final String getResetPasswordLabel()         { return "\u91cd\u7f6e\u5bc6\u7801"; }
    /**
     * Returns the same literal as getEnter6DigitSmsPrompt; they are separate methods, so editing
     * one leaves the other unchanged.
     */
    public static final String getEnter6DigitSmsPromptAlt()    { return "\u8f93\u51656\u4f4d\u624b\u673a\u77ed\u4fe1\u9a8c\u8bc1\u7801"; }
    /**
     * Uses the same ASCII 6-20 range as getPassword6To20Prompt; the two are independent literals,
     * so a new limit has to be changed in both.
     */
    public static final String getEnterRepeatPasswordPrompt()  { return "\u8bf7\u8f93\u51656-20\u4f4d\u91cd\u590d\u5bc6\u7801"; }
    public static final String getPasswordMismatchMessage()    { return "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4"; }
    /**
     * Like every getter here, it returns the same String each time it is called.
     */
    public static final String getSmsSentMessage()             { return "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536"; }
}
