/*
 * Gson model of refund details: the refunded order with its category lines, the refund record, and
 * the address that goods are returned to. Field names follow the JSON keys exactly because Gson
 * binds by name. A missing key leaves an object, list or String null and an int 0. Nearly every
 * value, including amounts, quantities and timestamps, is a String, so callers parse before doing
 * arithmetic or date handling.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

public class MCRefundMsg extends MCBaseInfo {

    public OrderBean order;
    public DetailBean detail;
    public ReturnAddressBean return_address;

    /**
     * Return destination. pick_zone_id is the one int in this class, while the zone name and
     * address are text.
     */
    public static class ReturnAddressBean extends MCBaseInfo {
        public String pick_zone_name;
        public String pick_up_address;
        public String pick_up_name;
        public String pick_up_phone;
        public int pick_zone_id;
    }

    /**
     * Same keys as MCApplyRefund.RefundBean except refund_type. Gson skips JSON keys with no
     * matching field, so that value is dropped if it is sent here.
     */
    public static class DetailBean extends MCBaseInfo {

        public String id;
        public String refund_no;
        public String order_id;
        public String order_no;
        public String operator_id;
        public String operator_by;
        public String check_type;
        /**
         * total_amount, refund_amount, coupon_deduction and fee are Strings, so subtract or
         * compare them only after parsing.
         */
        public String total_amount;
        public String refund_amount;
        public String coupon_deduction;
        public String fee;
        public String status;
        public String type;
        public String quantity;
        public String reason;
        public String return_recipient_info;
        public String express_code;
        public String tracking_number;
        public String return_cert_pic;
        public String return_at;
        public String checked_at;
        public String created_at;
        public String updated_at;
        public String rule_content;


        public String trade_no;
        public String rule;
        public String product_type;
    }

    /**
     * Same keys as MCApplyRefund.OrderBean minus check_out, check_in, extra and elong_order_no.
     */
    public static class OrderBean extends MCBaseInfo {

        //  退款退掉的订单
        public String id;
        public String trade_no;
        public String order_no;
        public String b2b_order_no;
        public String uid;
        public String cid;
        public String user_type;
        public String parent_id;
        public String product_id;
        public String product_name;
        public String max_pay_delay_time;
        public String refund_rule_id;
        public String coupon_record_id;
        public String pcid;
        public String status;
        public String paid_from;
        public String order_channel;
        public String channel;
        /**
         * quantity and can_reserve_qty are Strings here, whereas MCOrderInfo holds can_reserve_qty
         * as an int.
         */
        public String quantity;
        public String can_reserve_qty;
        public String subtotal_amount;
        public String shipping_fee;
        public String shipping_cost;
        public String total_amount;
        public String cost_amount;
        public String commission;
        public String rebate;
        public String order_from;
        public String reserve_status;
        public String check_status;
        public String check_by;
        public String need_dispatch;
        public String travel_date;
        public String shipping_remark;
        public String shipping_status;
        public String shipping_address_id;
        public String total_visitor_amount;
        public String finance_account;
        /**
         * refund_all is a String flag, and its values are not interpreted in this class.
         */
        public String refund_all;
        public String created_by;
        public String created_at;
        public String confirmed_at;
        public String updated_at;
        public String contact_name;
        public String id_card;
        public String passport;
        public String phone;
        public String tracking_number;
        public String express_code;
        public String payment_at;

        /**
         * One bean per purchased category of the refunded order.
         */
        public List<CategoriesBean> categories;

        /**
         * Same keys as MCApplyRefund.OrderBean.CategoriesBean minus sub_type_id and
         * sub_price_type_name, in its own class.
         */
        public static class CategoriesBean extends MCBaseInfo {

            public String id;
            public String order_id;
            public String order_no;
            public String product_id;
            public String category_id;
            public String status;
            public String quantity;
            public String origin_price;
            public String cost_price;
            public String sale_price;
            public String title;
            public String cover;
            public String wide_cover;
            public String visitor_price;
            public String trade_price;
            public String price_type_name;
            public String rebate;
            public String commission;
            public String order_from;
            public String created_at;
            public String updated_at;
            public String type;
            public String mapping_id;
            /**
             * refund_num and quantity are both Strings, so comparing them means parsing both to
             * numbers first.
             */
            public String refund_num;
            public String price_type_qty;
            public String avail_date;
            public String avail_note;
            public String need_check;
            public String is_need_subscribe;
        }
    }
}
