/*
 * Checked exception carrying a text code beside its message; the one-argument constructor leaves
 * the code at "00".
 */
package app.storage;

/**
 * 带错误号的异常类.
 */
public class CodedException extends Exception {
    private static final long serialVersionUID = 2222222222L;
    private String message = null;
    private String code = "00";

    public CodedException(String msg) {
        this.message = msg;
    }

    public CodedException(String code, String msg) {
        this.code = code;
        this.message = msg;
    }

    /**
     * 获取异常信息
     */
    @Override
    public String getMessage() {
        // Reads this class's own field, because the message is never passed to Exception.
        return message;
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // Example: new CodedException("timeout") prints as timeout(00).
        return message + "(" + code + ")";
    }
}
