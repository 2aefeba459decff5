package app.transport;

/** A failed exchange with the payment host; errorCode tells the step (see the constants). */
public class ConnectException2 extends Exception {
    public static final int CONNECT_FAILED = 1;
    public static final int SEND_FAILED = 2;
    public static final int RECEIVE_FAILED = 3;
    public static final int TIMEOUT = 4;

    public final int errorCode;

    public ConnectException2(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
