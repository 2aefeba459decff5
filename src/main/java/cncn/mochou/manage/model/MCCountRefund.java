/*
 * Gson model holding only a refund fee breakdown and its rules, the same shape as
 * MCApplyRefund.FeesBean.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

public class MCCountRefund extends MCBaseInfo {


    public FeesBean fees;

    public static class FeesBean extends MCBaseInfo {

        public String product_price;
        public int qty;
        /**
         * This is an int here, unlike the String kept for the same key in MCApplyRefund.FeesBean.
         */
        public int coupon_deduction;
        public String fee;
        public String total_fee;
        public String total_refund;
        public String verify_type;


        public List<RuleBean> rule;

        public static class RuleBean extends MCBaseInfo {

            public int type;
            public String info;
            public String desc;


        }
    }
}
