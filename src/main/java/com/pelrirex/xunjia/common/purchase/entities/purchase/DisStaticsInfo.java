/*
 * Holds distribution statistics: a status code and a DisShareDisData block of tourist counts,
 * order counts and money totals. Every value is read and written through plain getters and
 * setters. No accessor validates or converts, so zero, negative or unset values pass straight
 * through.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class DisStaticsInfo extends BaseModel {

    private int status;
    /**
     * status starts at zero and data at null; getData returns null until a value is assigned.
     */
    private DisShareDisData data;

    public DisShareDisData getData() {
        return data;
    }

    public void setData(DisShareDisData data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Non-static inner class, so creating one in code needs an enclosing DisStaticsInfo, as in
     * outer.new DisShareDisData().
     */
    public class DisShareDisData extends BaseModel {
        /**
         * today_tourist_num       //今日新增游客数
         * uid                     //当前用户uid
         * yesterday_tourist_num   //昨日新增游客数
         * total_cashback_amount   //累积奖励金
         * total_profit            //累积收益
         * yesterday               //昨日奖励金
         * total_order_amount      //分销订单总额
         * yesterday_order_amount  //昨日分销订单总额
         * today                   //今日分销奖励
         * total_tourist_num       //累积游客数
         * yesterday_order_num     //昨日分销下单数
         * total_order_num         //分销订单总数
         */

        private int today_tourist_num;
        /**
         * Counts use int, money totals use double and today uses long; each getter returns its
         * field's declared type unchanged.
         */
        private int uid;
        private int yesterday_tourist_num;
        /**
         * Money amounts are doubles, so adding them can leave small binary rounding differences;
         * for example, 0.1 + 0.2 gives 0.30000000000000004.
         */
        private double total_cashback_amount;
        private double total_profit;
        private double yesterday;
        private double total_order_amount;
        private double yesterday_order_amount;
        /**
         * today is a long while yesterday is a double, so an expression that mixes the two is
         * evaluated in double.
         */
        private long today;
        private int total_tourist_num;
        private int yesterday_order_num;
        private int total_order_num;

        public int getToday_tourist_num() {
            return today_tourist_num;
        }

        public void setToday_tourist_num(int today_tourist_num) {
            this.today_tourist_num = today_tourist_num;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getYesterday_tourist_num() {
            return yesterday_tourist_num;
        }

        public void setYesterday_tourist_num(int yesterday_tourist_num) {
            this.yesterday_tourist_num = yesterday_tourist_num;
        }

        /**
         * This getter and the other double getters return 0.0 for a field that was never set, not
         * null.
         */
        public double getTotal_cashback_amount() {
            return total_cashback_amount;
        }

        public void setTotal_cashback_amount(double total_cashback_amount) {
            this.total_cashback_amount = total_cashback_amount;
        }

        public double getTotal_profit() {
            return total_profit;
        }

        public void setTotal_profit(double total_profit) {
            this.total_profit = total_profit;
        }

        public double getYesterday() {
            return yesterday;
        }

        public void setYesterday(double yesterday) {
            this.yesterday = yesterday;
        }

        public double getTotal_order_amount() {
            return total_order_amount;
        }

        public void setTotal_order_amount(double total_order_amount) {
            this.total_order_amount = total_order_amount;
        }

        public double getYesterday_order_amount() {
            return yesterday_order_amount;
        }

        public void setYesterday_order_amount(double yesterday_order_amount) {
            this.yesterday_order_amount = yesterday_order_amount;
        }

        /**
         * Returns 0 for an unset value, as every primitive field in this class does.
         */
        public long getToday() {
            return today;
        }

        public void setToday(long today) {
            this.today = today;
        }

        public int getTotal_tourist_num() {
            return total_tourist_num;
        }

        public void setTotal_tourist_num(int total_tourist_num) {
            this.total_tourist_num = total_tourist_num;
        }

        public int getYesterday_order_num() {
            return yesterday_order_num;
        }

        public void setYesterday_order_num(int yesterday_order_num) {
            this.yesterday_order_num = yesterday_order_num;
        }

        public int getTotal_order_num() {
            return total_order_num;
        }

        public void setTotal_order_num(int total_order_num) {
            this.total_order_num = total_order_num;
        }
    }
}
