package callback;

/** Called when a message dialog is done. */
public interface CompleteCallback {
    void onDone();
}
