package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

/**
 * 订单退款详情
 */

public class MCRefundRecord extends MCBaseInfo {

    /**
     * order : {"id":"订单ID","order_no":"订单编号","uid":"蘑人ID","paid_from":"iOS:1,android:2","order_from":"订单来源","order_channel":"订单渠道","shipping_cost":"运费成本","phone":"联系手机号","contact_name":"联系人姓名","status":"TO_CONFIRM:待确认,UNPAID:待支付,UNCHECKED:待发货,CHECKED:待审核,RECEIVED:已发货,REJECT:已拒单,FINISHED:已完成,USER_CANCELED:客人取消,VENDOR_CANCELED:人工取消","confirmed_at":"确认时间","need_dispatch":"是否需要配货:0:否,1:是,可在线配货:2","products":"商品ID","categories":[{"id":"ID","order_id":"订单ID","order_no":"订单编号","order_from":"供应商ID","mapping_id":"商品映射ID","cid":"类目ID","type":"ticket:门票,airport_pickup_service:机场接送,combo_ticket:套票,guide_service:导游,food:美食,restaurant_ticket:餐券","category_id":"分类ID","product_id":"商品ID","visitor_price":"入园价","sale_price":"售价","cost_price":"成本价","title":"默认标题","quantity":"购买数量","avail_date":"使用日期","avail_note":"可用说明","order_from":"订单来源","need_check":"是否需要审核:0否,1是","cover":"商品封面","wide_cover":"商品横向封面","price_type_qty":"分销商账户扣款","price_type_name":"价格名称","commission":"佣金","rebate":"返利","is_need_subscribe":"是否需要预约日期/[入园当天]/[VIP通道]/[大山小水]","status":"valid:有效,invalid:无效","created_at":"创建时间","updated_at":"更新时间","trade_price":"交易费用","origin_price":"原始费用","refund_num":"退款数量"}],"pcid":"父类目ID","cid":"类目ID","product_id":"商品ID","order_no_ref":"参考订单号","shipping_status":"配送状态","b2b_order_no":"同行订单号","coupon_record_id":"优惠券记录ID","parent_id":"上级订单","commission":"佣金","quantity":"购买数量","total_visitor_amount":"所有入园费用总和","subtotal_amount":"合计入园费用","shipping_fee":"配送费","rebate":"返利","total_amount":"合计(售价, 含配送和优惠)","created_at":"创建时间","updated_at":"更新时间","tracking_number":"订单追踪编号","trade_no":"交易号","shipping_address_id":"收货地址ID","created_by":"创建者ID","shipping_remark":"配送/提货备注","max_pay_delay_time":"最大支付等待/延迟时间/秒","cost_amount":"金额成本","finance_account":"财务帐号","refund_all":"全单退免税,是否允许全单退款:1:是,0否","check_by":"审核人ID","check_status":"待审核--PENDING,审核不通过--UNVALID","travel_date":"旅行日期","id_card":"证件号(目前要求所有证件号)","can_reserve_qty":"剩余可预约数量","reserve_status":"在线预约状态:YES,NO","passport":"护照号","operation_info":"操作信息","city_codes":"订单途径点列表","express_code":"快递公司编号/快递号,通过/expresses获取","total_refund_amount":"总退款金额","total_amount_d_s_t_f":"除去配送费和税费的总金额","refund_rule_id":"退款规则ID,自定义退款时为0","user_type":"用户类型","order_qty":"订单数量","ttd_user_id":"同途用户ID","ttd_order_no":"同途订单号","ttd_order_id":"同途订单id"}
     * record : [{"id":"退款信息的ID","type":"退款种类ID","order_id":"退款是订单的ID","order_no":"退款是订单的单号","refund_no":"退款单号,唯一,和id相似","trade_no":"交易单号,唯一","status":"退款状态ID:BEFORE_SUBMIT_REFUND:提交退款申请(审核)之前,SUBMITED_REFUND:申请成功,NORMAL_REASON:原因正常等待(审核),EMPTY_TICKET:空票退款,SUCCESS:退款成功,FAIL:退款失败","reason":"退款原因","express_code":"退款物流的快递公司编号(小程序未使用)/退款时填写的退款凭证","tracking_number":"退款时填写的订单物流追踪编号(暂时不使用)","return_recipient_info":"匹配operator的信息","check_type":"是否需要快递寄票退款","operator_id":"操作者id","operator_by":"USER_OPERATOR操作者是用户,VENDOR_OPERATOR操作者是供应商,SYSTEM_OPERATOR操作者是系统","checked_at":"更高级别的审核时间","return_at":"退款单的退款结果返回时间","return_cert_pic":"退款证明图片","created_at":"创建时间","updated_at":"更新时间","refund_amount":"退款金额","fee":"手续费","coupon_deduction":"优惠抵扣","quantity":"退款数量","rule":"退款规则,用于客户退款消息通知,参考/MessageController?id=2","rule_content":"退款规则对应描述","product_type":"product-category中type字段,用于区分门票100%手续费"}]
     */

    public OrderBean order;
    /**
     * One order can carry several refunds; each RecordBean is one refund against it. The list may
     * hold any number of entries.
     */
    public List<RecordBean> record;

    /**
     * The order as shown on the refund screen. Every field is kept as text, including amounts,
     * counts and codes.
     */
    public static class OrderBean extends MCBaseInfo {
        /**
         * id : 订单ID
         * order_no : 订单编号
         * uid : 蘑人ID
         * paid_from : iOS:1,android:2
         * order_from :
         * order_channel : 订单渠道
         * shipping_cost : 运费成本
         * phone : 联系手机号
         * contact_name : 联系人姓名
         * status : TO_CONFIRM:待确认,UNPAID:待支付,UNCHECKED:待发货,CHECKED:待审核,RECEIVED:已发货,REJECT:已拒单,FINISHED:已完成,USER_CANCELED:客人取消,VENDOR_CANCELED:人工取消
         * confirmed_at : 确认时间
         * need_dispatch : 是否需要配货:0:否,1:是,可在线配货:2
         * products : 商品ID
         * categories : [{"id":"ID","order_id":"订单ID","order_no":"订单编号","order_from":"供应商ID","mapping_id":"商品映射ID","cid":"类目ID","type":"ticket:门票,airport_pickup_service:机场接送,combo_ticket:套票,guide_service:导游,food:美食,restaurant_ticket:餐券","category_id":"分类ID","product_id":"商品ID","visitor_price":"入园价","sale_price":"售价","cost_price":"成本价","title":"默认标题","quantity":"购买数量","avail_date":"使用日期","avail_note":"可用说明","order_from":"订单来源","need_check":"是否需要审核:0否,1是","cover":"商品封面","wide_cover":"商品横向封面","price_type_qty":"分销商账户扣款","price_type_name":"价格名称","commission":"佣金","rebate":"返利","is_need_subscribe":"是否需要预约日期/[入园当天]/[VIP通道]/[大山小水]","status":"valid:有效,invalid:无效","created_at":"创建时间","updated_at":"更新时间","trade_price":"交易费用","origin_price":"原始费用","refund_num":"退款数量"}]
         * pcid : 父类目ID
         * cid : 类目ID
         * product_id : 商品ID
         * order_no_ref : 参考订单号
         * shipping_status : 配送状态
         * b2b_order_no : 同行订单号
         * coupon_record_id : 优惠券记录ID
         * parent_id : 上级订单
         * commission : 佣金
         * quantity : 购买数量
         * total_visitor_amount : 所有入园费用总和
         * subtotal_amount : 合计入园费用
         * shipping_fee : 配送费
         * rebate : 返利
         * total_amount : 合计(售价, 含配送和优惠)
         * created_at : 创建时间
         * updated_at : 更新时间
         * tracking_number : 订单追踪编号
         * trade_no : 交易号
         * shipping_address_id : 收货地址ID
         * created_by : 创建者ID
         * shipping_remark : 配送/提货备注
         * max_pay_delay_time : 最大支付等待/延迟时间/秒
         * cost_amount : 金额成本
         * finance_account : 财务帐号
         * refund_all : 全单退免税,是否允许全单退款:1:是,0否
         * check_by : 审核人ID
         * check_status : 待审核--PENDING,审核不通过--UNVALID
         * travel_date : 旅行日期
         * id_card : 证件号(目前要求所有证件号)
         * can_reserve_qty : 剩余可预约数量
         * reserve_status : 在线预约状态:YES,NO
         * passport : 护照号
         * express_code : 快递公司编号/快递号,通过/expresses获取
         * refund_rule_id : 退款规则ID,自定义退款时为0
         * user_type : 用户类型
         */

        public String id;
        public String order_no;
        public String uid;
        /**
         * Codes arrive as text (1 is iOS, 2 is android), so compare with "1" and "2", not with
         * ints.
         */
        public String paid_from;
        public String order_from;
        public String order_channel;
        public String shipping_cost;
        public String channel;
        public String phone;
        public String contact_name;
        /**
         * One of the upper-case codes listed above, such as UNPAID or FINISHED. Compare it as an
         * exact string.
         */
        public String status;
        public String confirmed_at;
        /**
         * 0 means no dispatch, 1 means dispatch, 2 means it can be dispatched online.
         */
        public String need_dispatch;
        public String cid;
        public String product_id;
        public String pcid;
        public String product_name;
        public String shipping_status;
        public String b2b_order_no;
        public String coupon_record_id;
        public String rebate;
        public String quantity;
        /**
         * Amounts are text. Parse them before adding or comparing: as strings, "9.5" sorts after
         * "10".
         */
        public String total_visitor_amount;
        public String subtotal_amount;
        public String shipping_fee;
        public String total_amount;
        public String created_at;
        public String updated_at;
        public String payment_at;
        public String tracking_number;
        public String trade_no;
        public String shipping_address_id;
        public String created_by;
        public String shipping_remark;
        /**
         * Counted in seconds, per the key list above.
         */
        public String max_pay_delay_time;
        /**
         * 1 allows refunding the whole order, 0 does not.
         */
        public String refund_all;
        public String travel_date;
        public String can_reserve_qty;
        public String reserve_status;
        /**
         * 0 marks a custom refund with no preset rule.
         */
        public String refund_rule_id;
        public String user_type;

        public String parent_id;
        public String commission;
        public String cost_amount;
        public String finance_account;
        public String id_card;
        public String passport;
        public String check_by;
        /**
         * PENDING while awaiting review, UNVALID once review has rejected it.
         */
        public String check_status;
        public String express_code;
        /**
         * id : ID
         * order_id : 订单ID
         * order_no : 订单编号
         * order_from : 供应商ID
         * mapping_id : 商品映射ID
         * cid : 类目ID
         * type : ticket:门票,airport_pickup_service:机场接送,combo_ticket:套票,guide_service:导游,food:美食,restaurant_ticket:餐券
         * category_id : 分类ID
         * product_id : 商品ID
         * visitor_price : 入园价
         * sale_price : 售价
         * cost_price : 成本价
         * title : 默认标题
         * quantity : 购买数量
         * avail_date : 使用日期
         * avail_note : 可用说明
         * order_from : 订单来源
         * need_check : 是否需要审核:0否,1是
         * cover : 商品封面
         * wide_cover : 商品横向封面
         * price_type_qty : 分销商账户扣款
         * price_type_name : 价格名称
         * commission : 佣金
         * rebate : 返利
         * is_need_subscribe : 是否需要预约日期/[入园当天]/[VIP通道]/[大山小水]
         * status : valid:有效,invalid:无效
         * created_at : 创建时间
         * updated_at : 更新时间
         * trade_price : 交易费用
         * origin_price : 原始费用
         * refund_num : 退款数量
         */

        public List<CategoriesBean> categories;

        /**
         * One product line of the order. quantity is how many were bought and refund_num how many
         * were refunded, both as text.
         */
        public static class CategoriesBean extends MCBaseInfo {
            public String id;
            public String order_id;
            public String order_no;
            public String order_from;
            public String mapping_id;
            public String type;
            public String category_id;
            public String product_id;
            /**
             * Prices are text like the order amounts. Parse them before doing any arithmetic.
             */
            public String visitor_price;
            public String sale_price;
            public String cost_price;
            public String title;
            public String quantity;
            public String avail_date;
            public String avail_note;
            public String need_check;
            public String cover;
            public String wide_cover;
            public String price_type_qty;
            public String price_type_name;
            public String commission;
            public String rebate;
            public String is_need_subscribe;
            /**
             * "valid" or "invalid" for this line only, separate from the order status.
             */
            public String status;
            public String created_at;
            public String updated_at;
            public String trade_price;
            public String origin_price;
            public String refund_num;
        }
    }

    /**
     * One refund request. Its status moves from BEFORE_SUBMIT_REFUND through review and ends at
     * SUCCESS or FAIL, with EMPTY_TICKET as its own case.
     */
    public static class RecordBean extends MCBaseInfo {
        /**
         * id : 退款信息的ID
         * type : 退款种类ID
         * order_id : 退款是订单的ID
         * order_no : 退款是订单的单号
         * refund_no : 退款单号,唯一,和id相似
         * trade_no : 交易单号,唯一
         * status : 退款状态ID:BEFORE_SUBMIT_REFUND:提交退款申请(审核)之前,SUBMITED_REFUND:申请成功,NORMAL_REASON:原因正常等待(审核),EMPTY_TICKET:空票退款,SUCCESS:退款成功,FAIL:退款失败
         * reason : 退款原因
         * express_code : 退款物流的快递公司编号(小程序未使用)/退款时填写的退款凭证
         * tracking_number : 退款时填写的订单物流追踪编号(暂时不使用)
         * return_recipient_info : 匹配operator的信息
         * check_type : 是否需要快递寄票退款
         * operator_id : 操作者id
         * operator_by : USER_OPERATOR操作者是用户,VENDOR_OPERATOR操作者是供应商,SYSTEM_OPERATOR操作者是系统
         * checked_at : 更高级别的审核时间
         * return_at : 退款单的退款结果返回时间
         * return_cert_pic : 退款证明图片
         * created_at : 创建时间
         * updated_at : 更新时间
         * refund_amount : 退款金额
         * fee : 手续费
         * coupon_deduction : 优惠抵扣
         * quantity : 退款数量
         * rule : 退款规则,用于客户退款消息通知,参考/MessageController?id=2
         * rule_content : 退款规则对应描述
         * product_type : product-category中type字段,用于区分门票100%手续费
         */

        public String id;
        public String type;
        public String order_id;
        public String order_no;
        /**
         * Unique per refund. The list above gives trade_no as unique as well.
         */
        public String refund_no;
        public String trade_no;
        public String status;
        public String reason;
        public String express_code;
        public String tracking_number;
        public String return_recipient_info;
        public String check_type;
        public String operator_id;
        /**
         * USER_OPERATOR, VENDOR_OPERATOR or SYSTEM_OPERATOR tells who operator_id refers to.
         */
        public String operator_by;
        public String checked_at;
        public String return_at;
        public String return_cert_pic;
        public String created_at;
        public String updated_at;
        /**
         * Refund amount, fee and coupon deduction are text. Parse them before doing any arithmetic
         * on them.
         */
        public String refund_amount;
        public String fee;
        public String coupon_deduction;
        public String quantity;
        /**
         * Used in the customer's refund notice. rule_content holds its readable description.
         */
        public String rule;
        public String rule_content;
        /**
         * Same values as CategoriesBean.type. Used to pick out tickets charged a 100% fee.
         */
        public String product_type;
    }

}
