package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The purchase home of a departure city (buy lines by region): the regions (list; type 1 nearby,
 * 2 inland, other overseas) and the hot and most profitable lines shown as two-per-page ads.
 * Kept as the screen's offline cache, hence Serializable.
 */
public class BuyPurchaseInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String status;
    private BuyPurchaseData data;

    public String getStatus() {
        return status;
    }

    public BuyPurchaseData getData() {
        return data;
    }

    public static class BuyPurchaseData implements Serializable {
        private static final long serialVersionUID = 1L;
        private List<BuyPurchaseItem> list = new ArrayList<>();
        private List<BuyPurchaseItem> hot_list = new ArrayList<>();
        private List<BuyPurchaseItem> profit_list = new ArrayList<>();

        public List<BuyPurchaseItem> getList() {
            return list;
        }

        public List<BuyPurchaseItem> getHot_list() {
            return hot_list;
        }

        public List<BuyPurchaseItem> getProfit_list() {
            return profit_list;
        }
    }

    /** A region or a line: name/long_title, its page url, icon, price and hits (or profit). */
    public static class BuyPurchaseItem implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String name;
        private int type;
        private String url;
        private String icon_url;
        private String long_title;
        private String price;
        private String hits;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getLong_title() {
            return long_title;
        }

        public String getPrice() {
            return price;
        }

        public String getHits() {
            return hits;
        }
    }
}
