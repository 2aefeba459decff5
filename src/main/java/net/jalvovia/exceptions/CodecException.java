package net.jalvovia.exceptions;

/** Text that could not be decoded; code tells the close code to report (e.g. 1007, bad data). */
public class CodecException extends Exception {
    public final int code;

    public CodecException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }
}
