package app.ui;

/**
 * Ids of the views that the popups of this package switch on. The views are built in code
 * (app.info.ElectronicReceiptView sets these ids), so the ids are plain numbers, not resources.
 */
public final class R {

    public static final class id {
        public static final int eReceiptButtonSkip = 540673;
        public static final int eReceiptButtonNextStep = 540674;
        public static final int electronic_receipt_skip_button = 540673;
        public static final int electronic_receipt_send_button = 540674;
    }
}
