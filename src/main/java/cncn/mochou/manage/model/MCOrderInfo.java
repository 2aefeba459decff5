/*
 * Gson model of one order's detail: status and amounts, contacts, shipping and pick-up addresses,
 * a voucher with its check log, reservations and their logs, refund rules, customer service
 * details, use notes, and the product with price categories and per-category vouchers. Gson binds
 * by field name, so each field must keep its key exactly, including create_at and use_notify.
 * Missing keys leave ints at 0 and everything else null.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

public class MCOrderInfo extends MCBaseInfo {


    public VoucherBean voucher;
    /**
     * last_reserve_qty, show_verify_code, can_comment and can_reserve_qty are ints and need
     * integer JSON numbers. Most other numbers, such as total_amount and total_qty, are Strings
     * that must be parsed before arithmetic.
     */
    public int last_reserve_qty;
    public String status;
    public String id_card;
    public String passport;
    public String payment_time_limit;
    public String shipping_remark;
    public String need_once_check;
    public String need_dispatch;
    public String express_name;
    public String travel_date;
    public String coupon_amount;
    public ShippingAddressBean shipping_address;
    public String total_amount;
    public String cid;
    public RefundBean refund;
    public PickUpAddressBean pick_up_address;
    public String telephone;
    public String contact_name;
    public String subtotal_amount;
    public String shipping_status;
    public String order_no;
    public String express_code;
    public int show_verify_code;
    public String shipping_fee;
    public String parent_id;
    public String tracking_number;
    public String total_visitor_amount;
    public String uid;
    public String coupon_id;
    public List<ContactsBean> contacts;
    public String refund_status;
    public String create_at;
    public List<ReserveLogsBean> reserve_logs;
    public CustomerServiceBean customer_service;
    public String total_profit;
    public String total_qty;
    public String user_type;
    /**
     * The field keeps the key name use_notify although its type is UserNotifyBean. Renaming the
     * field would stop Gson from filling it.
     */
    public UserNotifyBean use_notify;
    /**
     * reserves holds reservation entries. reserve_logs holds history entries, which add keys such
     * as bed_type and carry_children.
     */
    public List<ReserveBean> reserves;
    public ProductBean product;
    public String need_subscribe;
    public int can_comment;
    public int can_reserve_qty;

    public static class UserNotifyBean extends MCBaseInfo {

        public String title;
        public List<SubDetailBean> sub_detail;

        public static class SubDetailBean extends MCBaseInfo {

            public String sub_title;
            public String desc;
        }
    }

    /**
     * Contact entries with name, phone and identity documents. id_card and passport also appear at
     * order level.
     */
    public static class ContactsBean extends MCBaseInfo {
        public String name;
        public String phone;
        public String id_card;
        public String passport;
    }

    public static class ReserveBean extends MCBaseInfo {

        public String id_card;
        public String category_id;
        public String date;
        public String qty;
        public String remark;
        public String failure_remark;
        public String create_at;
        public String status;
        public String contact_name;

    }

    public static class ReserveLogsBean extends MCBaseInfo {

        public String carry_children;
        public String date;
        public String qty;
        public String remark;
        public String status;
        public String text;
        public String bed_type;
    }

    /**
     * apply_but, detail_but and product_type are ints and read 0 when absent. product_type is a
     * String in MCApplyRefund.RefundBean.
     */
    public static class RefundBean extends MCBaseInfo {
        public int apply_but;
        public int detail_but;
        public int product_type;
        /**
         * A single RulesBean, which in turn holds a list of RulesBean2 items.
         */
        public RulesBean rules;

        public static class RulesBean2 extends MCBaseInfo {
            public int type;
            public String info;
            public String desc;
        }

        /**
         * can_refund is an int and type is a String here, the reverse of RulesBean2, where type is
         * an int.
         */
        public static class RulesBean extends MCBaseInfo {
            public int can_refund;
            public String type;
            public List<RulesBean2> rules;
        }
    }

    public static class PickUpAddressBean extends MCBaseInfo {
        public String address;
        public String zone_name;
    }

    /**
     * Delivery address snapshot. ProductBean.AddressBean has the same keys except zone_name.
     */
    public static class ShippingAddressBean extends MCBaseInfo {
        public String order_id;
        public String recipient_name;
        public String recipient_phone;
        public String zone_name;
        public String address_id;
        public String address;
        public String id;
        public String zone_id;
    }

    public static class CustomerServiceBean extends MCBaseInfo {
        public String name;
        public String phone;
        public String concat_info;
    }

    /**
     * Order-level voucher with its code, status and verifier, plus a log of CheckLogBean1 entries.
     */
    public static class VoucherBean extends MCBaseInfo {
        public String status;
        public String used_at;
        public String code;
        public String verify_uid;
        public String verify_name;
        public List<CheckLogBean1> check_log;

        /**
         * Same keys as VouchersBean.CheckLogBean, but a separate class, so a change to one leaves
         * the other as it is.
         */
        public static class CheckLogBean1 extends MCBaseInfo {
            public String created_at;
            public String category_name;
            public String product_name;
            public String code;
            public String check_num;
        }
    }

    /**
     * need_address and need_hotel are ints while need_dispatch is a String, so the flags must be
     * tested in different ways.
     */
    public static class ProductBean extends MCBaseInfo {
        public String wide_cover;
        public int need_address;
        public int need_hotel;
        public String cover;
        public String type;
        public String id;
        public String title;
        public String need_dispatch;
        /**
         * Each price category has its own voucher list, so one order can hold several codes per
         * category.
         */
        public List<CategoriesBean> categories;
        public AvailBean avail;
        public AddressBean address;

        public static class AvailBean extends MCBaseInfo {
            public String date;
        }

        public static class AddressBean extends MCBaseInfo {
            public String order_id;
            public String recipient_name;
            public String recipient_phone;
            public String address_id;
            public String id;
            public String address;
            public String zone_id;
        }

        public static class CategoriesBean extends MCBaseInfo {
            public String qty;
            public String share_profit;
            public String id;
            public String cost_price;
            public String trade_price;
            public String visitor_price;
            public String market_price;
            public String name;
            public String group_price;

            public List<VouchersBean> vouchers;

            public static class VouchersBean extends MCBaseInfo {
                public String used_at;
                public String verify_uid;
                public String verify_name;
                public String status;
                public String code;
                public List<CheckLogBean> check_log;

                public static class CheckLogBean extends MCBaseInfo {
                    public String category_name;
                    public String check_num;
                    public String product_name;
                    public String code;
                    public String created_at;
                }
            }
        }
    }
}
