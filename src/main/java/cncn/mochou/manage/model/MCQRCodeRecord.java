/*
 * Gson model of a list of code check records. Each record names the order, product, category,
 * code, check count, operator, supplier, contact and status.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

public class MCQRCodeRecord extends MCBaseInfo {


    public List<ListBean> list;

    public static class ListBean extends MCBaseInfo {

        public String order_no;
        public String parent_id;
        public String product_id;
        public String product_name;
        public String product_type;
        public String category_name;
        public String check_num;
        public String created_order_date;
        public String operator;
        public String check_type;
        public String uid;
        public String code_id;
        public String code;
        /**
         * Gson binds by field name, so concat_name must keep this spelling to match its key.
         */
        public String concat_name;
        public String phone;
        public String created_at;
        public String id;
        public String supplier_id;
        public String supplier_name;
        public String status;
        public String note;
    }
}
