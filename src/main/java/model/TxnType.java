package model;

/** Transaction types of the posApp records (txnCd) and their names. */
public enum TxnType {
    TRADE("MIX2020", "交易收款"),
    TRADECANCEL("MIX2030", "交易撤销");

    private final String code;
    private final String name;

    TxnType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The type with that code, or null. */
    public static TxnType findByCode(String code) {
        for (TxnType t : values()) {
            if (t.code.equals(code)) {
                return t;
            }
        }
        return null;
    }
}
