// Stand-in for the Landi mPOS SDK enum com.landicorp.mpos.reader.model.CardHolderValidationStep: where cardholder verification stands.
package com.landicorp.mpos.reader.model;

public enum CardHolderValidationStep {COMPLETE, CONTINUE}
