/*
 * Binds the shared tab list to the shelved products. Each row shows the product name and the
 * shelving time, the model is cached in the host's shelves field, and rows have no tap action.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.entities.purchase.ShelveElement;
import com.pelrirex.xunjia.common.purchase.entities.purchase.ShelvesData;

import java.util.List;

/** "My shelves": the lines put on the user's online shop. */
public class ShelvesFragment extends MyPurchaseTabFragment<ShelvesData> {

    @Override
    protected String getUrl() {
        // The address is built from baseUrl and shelvesListPath, not from the BASE_URL constant
        // the collection and inquiry tabs use.
        return ApiUrls.baseUrl + ApiUrls.shelvesListPath;
    }

    @Override
    protected Class<ShelvesData> getModelClass() {
        return ShelvesData.class;
    }

    @Override
    protected List<?> getItems(ShelvesData data) {
        return data.data == null ? null : data.data.list;
    }

    @Override
    protected String[] describe(Object item) {
        ShelveElement e = (ShelveElement) item;
        // A missing product or time shows as an empty line.
        return new String[]{e.products == null ? "" : e.products.name, e.createtime == null ? "" : e.createtime};
    }

    @Override
    protected int getEmptyText() {
        return R.string.data_null_travel_tip;
    }

    @Override
    protected void keep(MyPurchaseActivity host, ShelvesData data) {
        host.shelves = data;
    }
}
