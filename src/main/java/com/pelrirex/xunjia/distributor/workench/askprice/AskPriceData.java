package com.pelrirex.xunjia.distributor.workench.askprice;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data node of the my-inquiries list: one page of items and the total count of all pages.
 */
public class AskPriceData extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<AskPriceModelDataItem> list = new ArrayList<AskPriceModelDataItem>();
    public int total;

    public List<AskPriceModelDataItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
