/*
 * Fills in the base purchase-tab template for air-ticket orders. It supplies the address to load,
 * the model class the reply parses into, where the order list sits inside the reply, how each
 * order reads as two text lines, and where the host activity keeps the parsed reply.
 */
package com.pelrirex.xunjia.common.airticket.fragment;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListInfo;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseTabFragment;

import java.util.List;

/** The air-ticket orders page of "my purchases". */
public class AirTicketOrderFragment extends MyPurchaseTabFragment<AirticketOrderListInfo> {

    @Override
    protected String getUrl() {
        return ApiUrls.AIR_TICKET_ORDER_LIST;
    }

    @Override
    protected Class<AirticketOrderListInfo> getModelClass() {
        return AirticketOrderListInfo.class;
    }

    @Override
    protected List<?> getItems(AirticketOrderListInfo data) {
        // A reply without data yields null instead of a list.
        return data.data == null ? null : data.data.list;
    }

    @Override
    protected String[] describe(Object item) {
        AirticketOrderListInfo.AirticketOrder o = (AirticketOrderListInfo.AirticketOrder) item;
        // The first line holds the route and departure time. The second holds the order number,
        // the status (empty when missing) and the total price after ￥.
        return new String[]{o.departCityName + "-" + o.arriveCityName + " " + o.departTime,
                o.order_no + " " + (o.order_status_cn == null ? "" : o.order_status_cn) + " ￥" + o.total_price};
    }

    @Override
    protected int getEmptyText() {
        return R.string.order_null;
    }

    @Override
    protected void keep(MyPurchaseActivity host, AirticketOrderListInfo data) {
        host.airticketOrders = data;
    }

    /** A changed order (after paying or refunding on its detail page) is shown again from the server. */
    public void updateOrderStatus(String status) {
        // The status argument is not read; the whole list is fetched again through the base
        // loadData.
        loadData();
    }
}
