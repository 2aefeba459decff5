/*
 * Holds one Bundle given at construction and returns that same reference from its getter.
 */
package cncn.mochou.hybrid.param;

import android.os.Bundle;

public class MCHybridPageStartForResult {
    private Bundle bundle;

    public MCHybridPageStartForResult(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
