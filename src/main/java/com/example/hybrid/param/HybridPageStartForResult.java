package com.example.hybrid.param;

import android.os.Bundle;

/**
 * Holds the given Bundle by reference, so later changes to it show through getBundle.
 */
public class HybridPageStartForResult {
    private Bundle bundle;

    public HybridPageStartForResult(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
