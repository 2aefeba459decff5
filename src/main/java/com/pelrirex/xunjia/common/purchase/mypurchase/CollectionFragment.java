/*
 * Fills the shared tab list with the user's collected products. Each row is titled with the
 * product name, and its detail line holds the supplier name and collection time.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Intent;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Collection;
import com.pelrirex.xunjia.common.purchase.entities.purchase.MyCollection;

import java.util.List;

/** "My collections": the collected lines; a tap opens the line page. */
public class CollectionFragment extends MyPurchaseTabFragment<MyCollection> {

    @Override
    protected String getUrl() {
        return ApiUrls.BASE_URL + ApiUrls.MY_COLLECTION_LIST;
    }

    @Override
    protected Class<MyCollection> getModelClass() {
        return MyCollection.class;
    }

    @Override
    protected List<?> getItems(MyCollection data) {
        // Without the data part, the base class treats the answer as empty and shows the empty
        // text.
        return data.data == null ? null : data.data.list;
    }

    @Override
    protected String[] describe(Object item) {
        Collection c = (Collection) item;
        String name = c.products == null ? "" : c.products.name;
        String supplier = c.suppliers == null ? "" : c.suppliers.name;
        // Missing parts become empty strings, e.g. supplier S with no time gives the detail "S ".
        return new String[]{name, supplier + " " + (c.createtime == null ? "" : c.createtime)};
    }

    @Override
    protected int getEmptyText() {
        return R.string.mypurchase_collection_data_null_tip;
    }

    @Override
    protected void keep(MyPurchaseActivity host, MyCollection data) {
        host.collection = data;
    }

    @Override
    protected void onItemClick(Object item) {
        Collection c = (Collection) item;
        // Tapping a row whose product is missing does nothing.
        if (c.products != null) {
            Intent intent = new Intent(getActivity(), PurchaseMain.class);
            intent.putExtra("mUrl", c.products.url);
            // The product id goes under the key "serializable" next to its url, and "from" tells
            // the opened page which tab opened it.
            intent.putExtra("serializable", c.products.id);
            intent.putExtra("from", CollectionFragment.class.getSimpleName());
            startActivity(intent);
        }
    }
}
