/*
 * Carries a msg string, an int status and a nested Data object holding product_name, cn_url, an
 * OrderPrice, a Categories list and the target and league ints. Data and Categories are inner,
 * non-static classes, and Categories keeps its total as a string.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;

import java.util.List;

public class ShelvesMsgModel extends BaseModel
{
    public String msg;
    public int status;
    public Data data;
    
    public class Data extends BaseModel
    {
        public String product_name;
        public String cn_url;
        public OrderPrice price;
        public Categories categories;
        public int target;
        public int league;
    }
    
    public class Categories extends BaseModel
    {
        public String total;
        public List<Categorie> list;
    }
}
