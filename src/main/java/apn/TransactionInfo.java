/*
 * Holds seven text values, each read and written through its own getter and setter. No setter
 * checks or converts its argument, so any value, null included, is stored as given. Each getter
 * returns null until its setter has been called.
 */
package apn;

/**
 * A record of text values; ApnManager carries the preferred APN in it (see its mapping).
 */
public class TransactionInfo {
    /**
     * The fields are independent: setting one never touches another, so a caller reading a value
     * it did not set gets null rather than a default.
     */
    private String name;
    private String cardNumber;
    private String expiryDate;
    private String serialNo;
    private String responseCode;
    private String merchantId;
    private String terminalId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

}
