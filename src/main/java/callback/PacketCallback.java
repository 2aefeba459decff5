package callback;

import finance.TransFinance2;

/** Outcomes of one ISO 8583 exchange (TransFinance2) for the trade controller. */
public interface PacketCallback {
    /** The request was sent and answered (errorCode 0) or failed locally (negative codes). */
    void sendPacket(int errorCode, TransFinance2 response);

    void onComplete(int errorCode, TransFinance2 response);

    /** The host approved (response code 00, checks passed). */
    void onAck(int errorCode, TransFinance2 response);

    /** The host declined, or a check on the reply failed. */
    void onNak(int errorCode, TransFinance2 response);

    void onTimeout(int errorCode, TransFinance2 response);

    void onPayResult(int errorCode, TransFinance2 response);

    /** A check on a void reversal's reply failed: handled as a declined reply. */
    default void onFlag(int errorCode, TransFinance2 response) {
        onNak(errorCode, response);
    }
}
