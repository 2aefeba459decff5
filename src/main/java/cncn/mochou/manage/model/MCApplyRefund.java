/*
 * Gson-shaped response for a refund application. It holds the order being refunded with its
 * purchased categories, how many units may be refunded, the reasons to offer, a fee breakdown with
 * its rules, and any existing refund record. Gson binds JSON keys to field names, so every field
 * must keep its key's spelling. Absent keys leave ints at 0 and objects, lists and strings null.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

public class MCApplyRefund extends MCBaseInfo {

    public OrderBean order;
    /**
     * Upper bound for the refund quantity. It reads 0 when the key is absent.
     */
    public int can_refund_qty;
    /**
     * need_return_good and product_type are int flags. Gson needs integer-valued JSON numbers for
     * them and leaves 0 when a key is missing.
     */
    public int need_return_good;
    public int product_type;
    public List<String> reason; //退款原因
    public FeesBean fees;
    public RefundBean refund;


    /**
     * Money values in the fee breakdown are Strings, so any arithmetic must parse them first. qty
     * is an int.
     */
    public static class FeesBean extends MCBaseInfo {
        public String product_price;
        public int qty;
        /**
         * This is a String here, but MCCountRefund.FeesBean holds the same key as an int, so
         * values moved between the two need conversion.
         */
        public String coupon_deduction;
        public String fee;
        public String total_fee;
        public String total_refund;
        public String verify_type;
        /**
         * Each rule is a type code with an info text and a description. The type values are not
         * interpreted in this class.
         */
        public List<RuleBean> rule;

        public static class RuleBean extends MCBaseInfo {
            public int type;
            public String info;
            public String desc;
        }
    }

    /**
     * Existing refund record. Every field is a String except refund_type, so timestamps such as
     * created_at and checked_at stay unparsed, as received.
     */
    public static class RefundBean extends MCBaseInfo {
        public String id;
        public String refund_no;
        public String order_id;
        public String order_no;
        public String operator_by;
        public String operator_id;
        public String coupon_deduction;
        public String check_type;
        public String total_amount;
        public String refund_amount;
        public String fee;
        public String status;
        public String rule;
        public String rule_content;
        public String quantity;
        public String reason;
        public String product_type;
        public String return_recipient_info;
        public String return_cert_pic;
        public String return_at;
        public String express_code;
        public String tracking_number;
        public String checked_at;
        public String created_at;
        public String updated_at;

        public String trade_no;
        public String type;

        /**
         * The one int in this record. It reads 0 when the key is missing.
         */
        public int refund_type;
    }

    /**
     * Order snapshot. Every scalar value, including quantities and amounts, is a String.
     */
    public static class OrderBean extends MCBaseInfo {
        public String id;
        public String uid;
        public String cid;
        public String max_pay_delay_time;
        public String refund_rule_id;
        public String need_dispatch;
        public String user_type;
        public String trade_no;
        public String order_no;
        public String b2b_order_no;
        public String parent_id;
        public String product_id;
        public String product_name;
        public String coupon_record_id;
        public String status;
        public String paid_from;
        public String order_channel;
        public String channel;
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
        public String travel_date;
        public String shipping_remark;
        public String shipping_status;
        public String shipping_address_id;
        public String created_by;
        public String created_at;
        public String confirmed_at;
        public String updated_at;
        public String contact_name;
        public String phone;
        public String id_card;
        public String passport;
        public String tracking_number;
        public String express_code;
        public String refund_all;
        public String total_visitor_amount;
        public String finance_account;

        public String payment_at;
        /**
         * These are declared as Object, so Gson fills each with whatever JSON arrives: a map for
         * an object, a list for an array, a Double for a number, a String, a Boolean, or null.
         */
        public Object check_out;
        public Object check_in;
        public Object extra;
        public String pcid;
        public String elong_order_no;

        /**
         * The order's line items, one bean per purchased category.
         */
        public List<CategoriesBean> categories;

        /**
         * Holds the keys of MCRefundMsg.OrderBean.CategoriesBean plus sub_type_id and
         * sub_price_type_name. It is a separate class, so a change to one does not reach the
         * other.
         */
        public static class CategoriesBean extends MCBaseInfo {
            public String id;
            public String category_id;
            public String order_no;
            public String order_id;
            public String product_id;
            public String title;
            public String cover;
            public String wide_cover;
            public String quantity;
            public String mapping_id;
            public String refund_num;
            public String price_type_name;
            public String sub_type_id;
            public String sub_price_type_name;
            public String origin_price;
            public String sale_price;
            public String order_from;
            public String status;
            public String type;
            public String trade_price;
            public String cost_price;
            public String visitor_price;
            public String rebate;
            public String created_at;
            public String updated_at;

            public String commission;
            public String price_type_qty;
            public String avail_date;
            public String avail_note;
            public String need_check;
            public String is_need_subscribe;
        }
    }
}
