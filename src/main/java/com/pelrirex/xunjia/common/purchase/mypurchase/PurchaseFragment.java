/*
 * Binds the shared tab list to the inquiry list. Rows come from the model's data.data.data, titled
 * with the supplier name and detailed with the latest message content. The loaded model is cached
 * in the host's myPurchase field, and rows have no tap action.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AskPrice;
import com.pelrirex.xunjia.common.purchase.entities.purchase.MyPurchase;

import java.util.List;

/** "My purchases": the user's inquiries to suppliers. */
public class PurchaseFragment extends MyPurchaseTabFragment<MyPurchase> {

    @Override
    protected String getUrl() {
        return ApiUrls.BASE_URL + ApiUrls.INQUIRY_LIST;
    }

    @Override
    protected Class<MyPurchase> getModelClass() {
        return MyPurchase.class;
    }

    @Override
    protected List<?> getItems(MyPurchase data) {
        // The rows sit two levels below the model; a missing middle part counts as no rows.
        return data.data == null ? null : data.data.data;
    }

    @Override
    protected String[] describe(Object item) {
        AskPrice a = (AskPrice) item;
        // A missing supplier or message leaves that line empty instead of failing.
        return new String[]{a.suppliers == null ? "" : a.suppliers.name,
                a.message == null || a.message.new_content == null ? "" : a.message.new_content};
    }

    @Override
    protected int getEmptyText() {
        return R.string.askprice_supplier_data_null;
    }

    @Override
    protected void keep(MyPurchaseActivity host, MyPurchase data) {
        host.myPurchase = data;
    }
}
