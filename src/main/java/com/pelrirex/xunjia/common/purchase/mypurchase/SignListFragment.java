/*
 * Binds the shared tab list to the user's supplier sign applications. Each row shows the supplier
 * name over a status text chosen from sign_status, and the model is cached in the host's signList
 * field. A tap opens the page at the row's url.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Intent;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignContract;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignListModel;

import java.util.List;

/** "My signed suppliers": the sign applications and their status; a tap opens the supplier page. */
public class SignListFragment extends MyPurchaseTabFragment<SignListModel> {

    @Override
    protected String getUrl() {
        return ApiUrls.host + ApiUrls.mySignSuppliers;
    }

    @Override
    protected Class<SignListModel> getModelClass() {
        return SignListModel.class;
    }

    @Override
    protected List<?> getItems(SignListModel data) {
        // Rows are read from data.data.data; a missing middle part yields no rows.
        return data.data == null ? null : data.data.data;
    }

    @Override
    protected String[] describe(Object item) {
        SignContract s = (SignContract) item;
        int status;
        // 1 maps to success and 3 to failure; 2 and every other value, 0 included, show the
        // waiting text.
        switch (s.sign_status) {
            case 1:
                status = R.string.mypurchase_sign_succ;
                break;
            case 3:
                status = R.string.mypurchase_sign_faild;
                break;
            case 2:
            default:
                status = R.string.mypurchase_sign_wait;
                break;
        }
        return new String[]{s.suppliers == null ? "" : s.suppliers.name, getString(status)};
    }

    @Override
    protected int getEmptyText() {
        return R.string.data_null_gys_tip;
    }

    @Override
    protected void keep(MyPurchaseActivity host, SignListModel data) {
        host.signList = data;
    }

    @Override
    protected void onItemClick(Object item) {
        SignContract s = (SignContract) item;
        Intent intent = new Intent(getActivity(), PurchaseMain.class);
        // Only the url and this tab's name are passed; unlike the collection tab, no id extra is
        // set.
        intent.putExtra("mUrl", s.url);
        intent.putExtra("from", SignListFragment.class.getSimpleName());
        startActivity(intent);
    }
}
