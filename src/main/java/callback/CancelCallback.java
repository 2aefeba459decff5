package callback;

/** The answer to a confirm dialog. */
public interface CancelCallback {
    void onConfirm();

    default void onCancel() {
    }
}
