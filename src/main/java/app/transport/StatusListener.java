package app.transport;

/** Told of the steps and failures of a connection to the payment host. */
public interface StatusListener {
    void onStatus(String status);

    void onError(int errorCode, String errorMsg);
}
