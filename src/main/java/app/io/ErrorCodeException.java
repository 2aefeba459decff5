/*
 * Checked exception that carries an error code alongside its message; toString renders the message
 * followed by the code in parentheses.
 */
package app.io;

public class ErrorCodeException extends Exception {
    private String message = null;

    private String code = "00";

    public ErrorCodeException(String errorCode, String msg) {
        this.code = errorCode;
        this.message = msg;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(this.message)).append("(").append(this.code).append(")").toString();
    }
}
