package callback;

/** Told when the customer starts signing on the signature pad. */
public interface SignatureListener {
    void beginSigning();
}
