/*
 * Gson model of a funds summary: balance and amount figures as Strings, a flag for online
 * withdrawal, and the withdrawal accounts to choose from.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MCCommission extends MCBaseInfo {


    public String total_amount;
    public String grade;
    public String payouts;
    public String wechat_head_img;
    public String balance;
    public String audit_amount;
    public String arrive_yet;
    public boolean support_online_withdraw;
    public List<TakeCashSelectBean> take_cash_select;

    public static class TakeCashSelectBean extends MCBaseInfo {

        public String id;
        public String name;
        public String type;
        public String account_name;
        public String account_no;

        /**
         * default is a Java keyword, so SerializedName binds that JSON key to defaultX. It is an
         * int and reads 0 when the key is absent.
         */
        @SerializedName("default")
        public int defaultX;
    }
}
