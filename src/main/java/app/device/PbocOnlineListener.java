/*
 * Receives the card reader's result of PBOC online data processing and reports it to the owning
 * CardTransactionHandler. Denial, IC trade failure or a missing option each clear
 * processor.message and pass status 1 to handleResult. Approval passes the status supplied at
 * construction. Reader errors go straight to the owner's callback.
 */
package app.device;

import com.landicorp.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;

import transaction.TransactionProcessor;

class PbocOnlineListener implements PBOCOnlineDataProcessListener {
    final CardTransactionHandler owner;
    /**
     * Status handed to handleResult on approval, chosen by whoever creates this listener.
     */
    private final int approveStatus;
    private final TransactionProcessor processor;

    PbocOnlineListener(CardTransactionHandler cardTransactionHandler, int status, TransactionProcessor statusProcessor) {
        owner = cardTransactionHandler;
        approveStatus = status;
        processor = statusProcessor;
    }

    @Override
    public void onError(int code, String str) {
        // Only the code is forwarded; the reader's message text str is not passed on.
        owner.callback.onError(code, "");
    }

    @Override
    public void onPBOCOnlineDataProcess(OnlineDataProcessResult result) {
        OnlineDataProcessResult.OnlineDataProcessOption option = result.getOnlineDataProcessOption();
        if (option != null) {
            switch (option) {
                case DENIAL:
                    processor.message = "";
                    owner.handleResult(1, processor);
                    break;
                case APPROVE:
                    owner.handleResult(approveStatus, processor);
                    break;
                case IC_TRADE_FAILED:
                    processor.message = "";
                    owner.handleResult(1, processor);
                    break;
                // Any other option makes no handleResult call.
                default:
                    break;
            }
        } else {
            // A missing option is handled the same way as a denial.
            processor.message = "";
            owner.handleResult(1, processor);
        }
    }
}
