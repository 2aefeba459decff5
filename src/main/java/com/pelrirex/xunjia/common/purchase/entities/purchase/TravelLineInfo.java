package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of travel lines (a supplier's own lines, or lines found by a search): data.list and the
 * total count of rows on the server.
 */
public class TravelLineInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private TravelLineData data;

    public TravelLineData getData() {
        return data;
    }

    public static class TravelLineData implements Serializable {
        private static final long serialVersionUID = 1L;
        private int total;
        private List<TravelLineItem> list = new ArrayList<TravelLineItem>();

        public int getTotal() {
            return total;
        }

        public List<TravelLineItem> getList() {
            return list;
        }
    }

    /** One line; a search row also carries the product and its supplier. */
    public static class TravelLineItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private String type;
        private String from_cityname;
        private String price;
        private String url;
        private int order_num;
        private int shelved_num;
        private int p_rebate;
        private Product products;
        private Supplier suppliers;
        /** Selection state in a pick list; not sent by the server. */
        private boolean check;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getFrom_cityname() {
            return from_cityname;
        }

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }

        public int getOrder_num() {
            return order_num;
        }

        public int getShelved_num() {
            return shelved_num;
        }

        public int getP_rebate() {
            return p_rebate;
        }

        public Product getProducts() {
            return products;
        }

        public Supplier getSuppliers() {
            return suppliers;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
