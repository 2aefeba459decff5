/*
 * Hosts MainPurchaseFragment in a single container for the supplier purchase screen. It first
 * clears the shared auto-login manager's cookieReady flag.
 */
package com.pelrirex.xunjia.common.purchase;

import android.os.Bundle;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager;

public class SupplierPurchaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before the fragment is attached, so the flag reads false when the fragment
        // starts.
        CommonAutoLoginManager.getInstance().cookieReady = false;
        setContentView(R.layout.activity_supplier_purchase);
        MainPurchaseFragment fragment = new MainPurchaseFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.lytSupplierPurchaseFrag, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
