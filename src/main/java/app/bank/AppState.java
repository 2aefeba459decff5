package app.bank;

/**
 * What the card-payment screens share while the merchant is logged in: the merchant and terminal
 * from the login reply, the signing key, the reader type and the card in use.
 */
public class AppState {
    public String merchantId;
    public String merchantNo;
    public String merchantName;
    public String merchantStatus;
    public String settlementAccount;
    public String terminalNo;
    public String cardOrg;
    public String deviceType;
    public String tradeType;
    public String loginPhone;
    public String mobileNo;
    public String md5SecKey;
    public String signKey;
    public String paramVersion;
    public String bankId;
    public String cardNo;
    public String amountText;
}
