/*
 * Gson model of one page of an order list: the paging values limit, total and page, the query
 * echoed back, and order summaries that each hold a list of products.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

public class MCOrderList extends MCBaseInfo {


    public int limit;
    public int total;
    public int page;
    public String query;
    public List<OrdersBean> orders;

    public static class OrdersBean extends MCBaseInfo {

        public String contact_name;
        public String used_type;
        public String telephone;
        public String total_amount;
        public String uid;
        public String order_no;
        public String total_profit;
        public String refund_status;
        public String reserve_status;
        public String status;
        public String create_at;
        public String qty;
        public int can_comment;//是否可以评论
        public int can_reserve;//是否可以预定
        public int can_reserve_qty;
        public String need_subscribe;
        public String total_visitor_amount;
        /**
         * A list here, whereas MCOrderInfo.product is a single bean.
         */
        public List<ProductBean> product;
        public static class ProductBean extends MCBaseInfo {

            public String type;
            public String id;
            public String title;
        }
    }
}
