/*
 * Plain holder of a branch's name, code and owning bank code; each setter stores its argument
 * unchecked, and each getter returns null until set.
 */
package app.bank;

/** A city branch of a bank, as read by BankRepository. */
public class Branch {
    private String name;
    private String code;
    private String bankCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
